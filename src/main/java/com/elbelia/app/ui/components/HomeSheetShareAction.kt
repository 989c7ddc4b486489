/*
 * Adapts HomeViewModel.shareFile to the one-argument share callback, binding the Context captured
 * at construction.
 */
package com.elbelia.app.ui.components

import android.content.Context
import com.elbelia.app.ui.viewmodels.HomeViewModel

class HomeSheetShareAction(
    private val homeViewModel: HomeViewModel,
    private val context: Context
) : (String) -> Unit {

    override fun invoke(fileUri: String) {
        homeViewModel.shareFile(fileUri, context)
    }
}
