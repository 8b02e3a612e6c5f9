// Stand-in for the hook framework's API, which the framework supplies on a device: only the members
// HookEntry calls. It hooks nothing; tests play the framework's part. Not shipped (see pom.xml).
package de.robv.android.xposed

import android.app.ActivityThread
import android.content.SharedPreferences
import de.robv.android.xposed.callbacks.XC_LoadPackage

interface IXposedHookLoadPackage {
    fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam)
}

abstract class XC_MethodHook {
    class MethodHookParam(@JvmField var thisObject: Any? = null)

    open fun afterHookedMethod(param: MethodHookParam) {}
}

abstract class XC_MethodReplacement : XC_MethodHook() {
    abstract fun replaceHookedMethod(param: MethodHookParam): Any?

    companion object {
        @JvmStatic
        fun returnConstant(result: Any?) = object : XC_MethodReplacement() {
            override fun replaceHookedMethod(param: MethodHookParam) = result
        }
    }
}

object XposedHelpers {
    /** Finds the method as the framework does (so a wrong name fails), but installs no hook. */
    @JvmStatic
    fun findAndHookMethod(className: String, classLoader: ClassLoader?, methodName: String, vararg callback: Any) {
        Class.forName(className, false, classLoader).declaredMethods.first { it.name == methodName }
    }

    @JvmStatic
    fun setStaticObjectField(clazz: Class<*>, fieldName: String, value: Any?) {
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.set(null, value)
    }
}

/** Reads another package's preferences; here through this process's own application. */
class XSharedPreferences(packageName: String, prefFileName: String) : SharedPreferences by
    ActivityThread.currentApplication().createPackageContext(packageName, 0)
        .getSharedPreferences(prefFileName, 0)
