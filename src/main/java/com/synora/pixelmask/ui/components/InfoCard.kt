/*
 * Renders label/value pairs as rows inside one card, with a SoftDivider between neighbouring rows
 * but none after the last. Each row puts the label at the start in onSurfaceVariant and the value
 * at the end in semibold onSurface, so values stand out from their labels. An empty list gives an
 * empty card.
 */
package com.synora.pixelmask.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun InfoCard(items: List<InfoCardItemData>) {
    Card(
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
            ),
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The index from forEachIndexed is what decides whether a divider follows this row.
            items.forEachIndexed { index, data ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // SpaceBetween pushes label and value to opposite edges, and top alignment
                    // keeps their first lines level when one wraps.
                    Text(
                        text = data.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = data.value,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // With 3 items, indices 0 and 1 are below 2 and get a divider, while index 2 does
                // not, which gives 2 dividers.
                if (index < items.size - 1) {
                    SoftDivider()
                }
            }
        }
    }
}
