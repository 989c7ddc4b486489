package app.core;

import androidx.activity.OnBackPressedCallback;

import functions.ComposeAction;

public final class ComposeBackCallback extends OnBackPressedCallback {
    public final androidx.compose.runtime.State callback;

    public ComposeBackCallback(boolean enabled, androidx.compose.runtime.State<? extends ComposeAction> callback) {
        super(enabled);
        this.callback = callback;
    }

    /**
     * The State is read on each back press, so the latest action runs even if it changed after
     * registration.
     */
    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        ((ComposeAction) callback.getValue()).invoke();
    }
}
