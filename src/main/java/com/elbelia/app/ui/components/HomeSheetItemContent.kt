/*
 * Draws one list row by taking the item at an index and showing it as a HomeRouteFileItem whose
 * share callback goes to the view model.
 */
package com.elbelia.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.RouteFile

class HomeSheetItemContent(
    private val items: List<Any>,
    private val homeViewModel: HomeViewModel,
    private val context: Context
) {

    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Every index given here must hold a RouteFile, because any other item makes this cast
        // throw ClassCastException.
        val file = items[index] as RouteFile
        HomeRouteFileItem(
            file = file,
            onShare = HomeSheetShareAction(homeViewModel, context)
        )
    }
}
