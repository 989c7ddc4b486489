package app.core;

import androidx.activity.Cancellable;
import androidx.compose.runtime.DisposableEffectResult;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackDisposable implements DisposableEffectResult {
    public final ComposeBackCallback callbacks;

    public BackCallbackDisposable(ComposeBackCallback callbacks) {
        this.callbacks = callbacks;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // A CopyOnWriteArrayList is iterated over a snapshot, so a cancel that removes itself from
        // the list does not disturb the loop.
        for (Cancellable cancellable : (CopyOnWriteArrayList<Cancellable>) callbacks.b) {
            cancellable.cancel();
        }
    }
}
