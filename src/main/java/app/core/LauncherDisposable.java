package app.core;

import activityresult.ActivityLauncher;

import androidx.compose.runtime.DisposableEffectResult;

public final class LauncherDisposable implements DisposableEffectResult {
    public final LauncherHolder launcher;

    public LauncherDisposable(LauncherHolder launcher) {
        this.launcher = launcher;
    }

    /**
     * Unregisters the launcher's key from its registry. Disposing before a launcher has been
     * assigned throws instead of doing nothing.
     */
    @Override
    public final void dispose() {
        LauncherHolder holder = launcher;
        ActivityLauncher activityLauncher = holder.launcher;
        if (activityLauncher != null) {
            activityLauncher.registry.unregister(activityLauncher.key);
        } else {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
