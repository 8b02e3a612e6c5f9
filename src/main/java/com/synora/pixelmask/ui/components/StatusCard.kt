/*
 * Renders a full-width Material 3 card that reports a ModuleState: the state picks the card
 * background, the matching foreground color and an icon, and the title and optional subtitle are
 * drawn beside that icon in the foreground color.
 */
package com.synora.pixelmask.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun StatusCard(
    state: ModuleState,
    title: String,
    subtitle: String?,
) {
    // The states fold into three color-scheme roles: PHOTOS_OK gets primary, PHOTOS_WAITING and
    // DISABLED share tertiary, and NOT_LOADED and PHOTOS_ERROR share error.
    val containerColor = when (state) {
        ModuleState.PHOTOS_OK -> MaterialTheme.colorScheme.primaryContainer
        ModuleState.PHOTOS_WAITING, ModuleState.DISABLED -> MaterialTheme.colorScheme.tertiaryContainer
        ModuleState.NOT_LOADED, ModuleState.PHOTOS_ERROR -> MaterialTheme.colorScheme.errorContainer
    }
    // These branches must match the ones above, so each foreground is the on-color paired with its
    // container.
    val contentColor = when (state) {
        ModuleState.PHOTOS_OK -> MaterialTheme.colorScheme.onPrimaryContainer
        ModuleState.PHOTOS_WAITING, ModuleState.DISABLED -> MaterialTheme.colorScheme.onTertiaryContainer
        ModuleState.NOT_LOADED, ModuleState.PHOTOS_ERROR -> MaterialTheme.colorScheme.onErrorContainer
    }
    // Only PHOTOS_OK shows the check mark; every other state, DISABLED included, shows the warning
    // icon.
    val icon = if (state == ModuleState.PHOTOS_OK) Icons.Filled.CheckCircle else Icons.Filled.Warning
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = containerColor),
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The null contentDescription means screen readers skip the icon, so the state reaches
            // them only through the title text.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(32.dp), tint = contentColor)
            Spacer(Modifier.width(16.dp))
            Column {
                Text(text = title, color = contentColor, fontWeight = FontWeight.Bold)
                // A null subtitle drops the second line entirely, while an empty string still adds
                // an empty Text.
                if (subtitle != null) {
                    Text(text = subtitle, color = contentColor, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
