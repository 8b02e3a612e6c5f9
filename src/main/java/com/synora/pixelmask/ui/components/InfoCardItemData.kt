package com.synora.pixelmask.ui.components

data class InfoCardItemData(val label: String, val value: String)
