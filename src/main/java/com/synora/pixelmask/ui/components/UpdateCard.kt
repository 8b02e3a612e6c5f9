package com.synora.pixelmask.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synora.pixelmask.R

sealed interface UpdateCheckState {
    data object NotChecked : UpdateCheckState
    data object Checking : UpdateCheckState
    data object UpToDate : UpdateCheckState
    data class Available(val version: String, val url: String) : UpdateCheckState
    data object Failed : UpdateCheckState
}

@Composable
fun UpdateCard(
    state: UpdateCheckState,
    onOpenLink: (String) -> Unit,
    onCheckForUpdate: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val title = when (state) {
                UpdateCheckState.NotChecked -> stringResource(R.string.update_not_checked)
                UpdateCheckState.Checking -> stringResource(R.string.update_checking)
                UpdateCheckState.UpToDate -> stringResource(R.string.update_up_to_date)
                is UpdateCheckState.Available -> stringResource(R.string.update_available, state.version)
                UpdateCheckState.Failed -> stringResource(R.string.update_failed)
            }
            Text(title, fontWeight = FontWeight.Bold)
            if (state is UpdateCheckState.Available) {
                Button(onClick = { onOpenLink(state.url) }) { Text(stringResource(R.string.update_open)) }
            }
            OutlinedButton(onClick = onCheckForUpdate, enabled = state != UpdateCheckState.Checking) {
                Text(stringResource(R.string.update_check))
            }
        }
    }
}
