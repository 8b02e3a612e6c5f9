package com.synora.pixelmask.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ActionCard(items: List<ActionCardItemData>) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        )
    ) {
        Column {
            items.forEachIndexed { index, item ->
                ActionItem(item)
                // Dividers go only between rows, so none follows the last item; an empty list
                // draws an empty card.
                if (index < items.size - 1) SoftDivider()
            }
        }
    }
}

@Composable
private fun ActionItem(data: ActionCardItemData) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = data.onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            data.title,
            color = data.color ?: MaterialTheme.colorScheme.onSurface
        )
        // A null content description marks the icon decorative; the title carries the row's
        // meaning.
        Icon(
            imageVector = data.icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
