package com.synora.pixelmask.utils

object ModuleStatus {
    /** The framework's hook (HookEntry) replaces this to return true once it has loaded the module. */
    @JvmStatic
    fun isModuleActive(): Boolean = false
}
