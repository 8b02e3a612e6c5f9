package com.synora.pixelmask.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A null color makes the title use the theme's onSurface color.
 */
data class ActionCardItemData(
    val title: String,
    val icon: ImageVector,
    val color: Color? = null,
    val onClick: () -> Unit
)
