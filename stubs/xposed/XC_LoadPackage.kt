// Stand-in for the hook framework's XC_LoadPackage: what the framework hands HookEntry for each loaded app.
package de.robv.android.xposed.callbacks

class XC_LoadPackage {
    class LoadPackageParam(@JvmField var packageName: String, @JvmField var classLoader: ClassLoader?)
}
