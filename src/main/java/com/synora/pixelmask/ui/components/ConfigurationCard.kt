/*
 * Wraps caller-supplied content in a surface-container card whose inner column is drawn at half
 * opacity when isEnabled is false, inside an outer column that animates size changes.
 */
package com.synora.pixelmask.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Composable
fun ConfigurationCard(
    isEnabled: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // animateContentSize animates this column's bounds when the card's content grows or shrinks.
    Column(
        modifier = Modifier.animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Card(
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer,
                ),
        ) {
            // Alpha is 1f when enabled and 0.5f otherwise; it only changes drawing and does not
            // stop the content from receiving input.
            Column(
                modifier = Modifier.alpha(if (isEnabled) 1f else 0.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}
