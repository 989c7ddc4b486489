/*
 * Suspend wrapper that delegates straight to handleOptimizeWithStartEnd with no extra work.
 */
package com.elbelia.app.ui.viewmodels

internal suspend fun RealMapViewModel.optimizeWithSelectedStartEnd() {
    handleOptimizeWithStartEnd()
}
