package com.elbelia.app.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

enum class ScreenType { AUTOMOTIVE, SMALL, NORMAL }

/**
 * Sizes for one screen category, built by rememberScreenDimens. The members below the
 * constructor are the names the UI reads, derived from the constructor values.
 */
data class ScreenDimens(
    val type: ScreenType,
    val sidebarWidth: Dp,
    val iconSize: Dp,
    val sidebarFont: TextUnit,
    val sectionTitle: TextUnit,
    val label: TextUnit,
    val value: TextUnit,
    val valueBold: TextUnit,
    val leftPanelWidth: Dp,
    val centerPanelWidth: Dp,
    val cardPadding: Dp,
    val cardTitle: TextUnit,
    val buttonHeight: Dp
) {
    val isSmall: Boolean get() = type != ScreenType.NORMAL
    val bodyFontSize: TextUnit get() = label
    val titleFontSize: TextUnit get() = sectionTitle
    val captionFontSize: TextUnit get() = value
    val buttonFontSize: TextUnit get() = sidebarFont
    val smallBodyFontSize: TextUnit get() = label
    val sequenceFontSize: TextUnit get() = valueBold
    val buttonIconSize: Dp get() = iconSize
    val itemPaddingH: Dp get() = cardPadding
    val marginHorizontal: Dp get() = cardPadding
    val stopBadgeSize: Dp get() = sidebarWidth
}
