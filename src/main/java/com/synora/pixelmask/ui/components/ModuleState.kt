package com.synora.pixelmask.ui.components

enum class ModuleState { NOT_LOADED, DISABLED, PHOTOS_WAITING, PHOTOS_OK, PHOTOS_ERROR }
