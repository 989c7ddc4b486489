package com.elbelia.app.ui.viewmodels

/** Corpo suspenso de [RealMapViewModel.onSkipEnd]: reotimiza com início/fim (ext. sobre a VM). */
internal suspend fun RealMapViewModel.onSkipEndWork() {
    // Skipping the end only triggers start/end re-optimization; no state is set here.
    handleOptimizeWithStartEnd()
}
