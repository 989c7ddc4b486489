/*
 * Classifies the current screen from the configuration's height and width in dp as automotive,
 * small or normal, and returns a fixed set of sidebar, font, panel, card and button sizes for that
 * type. The set is remembered with the type as its key. Recomposition therefore reuses it, and a
 * configuration change builds a new set only when the screen lands in a different type.
 */
package com.elbelia.app.utils

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun rememberScreenDimens(): ScreenDimens {

    val config = LocalConfiguration.current
    val h = config.screenHeightDp
    val w = config.screenWidthDp

    // Branch order matters: a height under 500 wins first, then a very wide aspect, then the small
    // height range. For example, 900x600 gives 900 < 960 and so SMALL, while 1000x600 gives 1000 >
    // 960 and so AUTOMOTIVE.
    val type = when {
        h < 500 -> ScreenType.AUTOMOTIVE

        w > h * 1.6f -> ScreenType.AUTOMOTIVE  // 🔥 fallback carro

        // Only heights from 500 to 699 can reach this check, and any height of 700 or more falls
        // through to NORMAL.
        h in 500..699 -> ScreenType.SMALL

        else -> ScreenType.NORMAL
    }

    return remember(type) {
        when (type) {
            ScreenType.AUTOMOTIVE -> ScreenDimens(
                type = type,

                sidebarWidth = 40.dp,
                iconSize = 18.dp,

                sidebarFont = 10.sp,
                sectionTitle = 13.sp,
                label = 12.sp,
                value = 10.sp,

                valueBold = 14.sp,

                leftPanelWidth = 80.dp,
                centerPanelWidth = 110.dp,

                cardPadding = 12.dp,
                cardTitle = 11.sp,

                buttonHeight = 44.dp
            )

            ScreenType.SMALL -> ScreenDimens(
                type = type,

                sidebarWidth = 46.dp,
                iconSize = 18.dp,

                sidebarFont = 10.sp,
                sectionTitle = 15.sp,
                label = 13.sp,
                value = 11.sp,

                valueBold = 15.sp,

                leftPanelWidth = 96.dp,
                centerPanelWidth = 185.dp,

                cardPadding = 12.dp,
                cardTitle = 13.sp,

                buttonHeight = 52.dp
            )

            ScreenType.NORMAL -> ScreenDimens(
                type = type,

                sidebarWidth = 56.dp,
                iconSize = 20.dp,

                sidebarFont = 11.sp,
                sectionTitle = 17.sp,
                label = 14.sp,
                value = 12.sp,

                valueBold = 18.sp,

                leftPanelWidth = 120.dp,
                centerPanelWidth = 210.dp,

                cardPadding = 16.dp,
                cardTitle = 15.sp,

                buttonHeight = 56.dp
            )
        }
    }
}
