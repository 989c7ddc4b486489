package app.core;

import activityresult.ActivityLauncher;

import contracts.ResultContract;

public final class LauncherResultCallback extends activityresult.ResultCallback {
    public final androidx.compose.runtime.State contract;
    public final LauncherHolder launcher;

    public LauncherResultCallback(LauncherHolder launcher, androidx.compose.runtime.State<? extends ResultContract> contract) {
        this.launcher = launcher;
        this.contract = contract;
    }

    /**
     * Launching before the holder's launcher has been assigned throws IllegalStateException. Once
     * it is assigned, the input is passed straight to it.
     */
    @Override // activityresult.ResultCallback
    public final void launch(Object obj) {
        LauncherHolder holder = launcher;
        ActivityLauncher activityLauncher = holder.launcher;
        if (activityLauncher != null) {
            activityLauncher.launch(obj);
        } else {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
