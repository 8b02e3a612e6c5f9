package com.synora.pixelmask.hook

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.synora.pixelmask.utils.HookReport
import com.synora.pixelmask.utils.ModuleStatus
import com.synora.pixelmask.utils.Utils
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XC_MethodReplacement
import de.robv.android.xposed.XSharedPreferences
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage

/** The module's entry (assets/xposed_init): marks this app's module active; spoofs Build in Photos. */
class HookEntry : IXposedHookLoadPackage {
    private var enabled = true
    private var target = "Pixel"
    private var firstProblem: String? = null

    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        when (lpparam.packageName) {
            MODULE_PACKAGE -> XposedHelpers.findAndHookMethod(
                ModuleStatus::class.java.name, lpparam.classLoader, "isModuleActive",
                XC_MethodReplacement.returnConstant(true)
            )
            Utils.PHOTOS_PACKAGE -> {
                val prefs = XSharedPreferences(MODULE_PACKAGE, "prefs")
                enabled = prefs.getBoolean("PREF_MODULE_ENABLED", true)
                target = prefs.getString("PREF_DEVICE_TO_SPOOF", "Pixel") ?: "Pixel"
                if (enabled) spoof()
                XposedHelpers.findAndHookMethod(
                    "android.app.Application", lpparam.classLoader, "onCreate",
                    object : XC_MethodHook() {
                        override fun afterHookedMethod(param: MethodHookParam) {
                            onPhotosCreated(param.thisObject as Context)
                        }
                    }
                )
            }
        }
    }

    private fun spoof() {
        val profile = PROFILES[target] ?: return problem("Unknown spoof target \"$target\"")
        for ((field, value) in profile) {
            runCatching { XposedHelpers.setStaticObjectField(Build::class.java, field, value) }
                .onFailure { problem("Could not set Build.$field") }
        }
    }

    private fun problem(text: String) {
        firstProblem = firstProblem ?: text
    }

    /** Runs once Photos' Application is created: reports now and on each status request. */
    fun onPhotosCreated(app: Context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = sendReport(app)
        }
        ContextCompat.registerReceiver(
            app, receiver, IntentFilter(Utils.ACTION_REQUEST_STATUS), ContextCompat.RECEIVER_EXPORTED
        )
        sendReport(app)
    }

    private fun sendReport(app: Context) {
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        val report = HookReport( // 18: this build's versionCode, which the home screen matches
            18, PackageInfoCompat.getLongVersionCode(info), info.versionName ?: "",
            target, enabled, firstProblem, System.currentTimeMillis()
        )
        app.sendBroadcast(
            Intent(Utils.ACTION_REPORT).setPackage(MODULE_PACKAGE).putExtra(Utils.EXTRA_REPORT, report.toJson())
        )
    }

    companion object {
        const val MODULE_PACKAGE = "com.synora.pixelmask"
        val PROFILES = mapOf(
            "Pixel" to mapOf(
                "MANUFACTURER" to "Google",
                "BRAND" to "google",
                "MODEL" to "Pixel",
                "DEVICE" to "sailfish",
                "PRODUCT" to "sailfish",
                "FINGERPRINT" to "google/sailfish/sailfish:10/QP1A.191005.007.A3/5972272:user/release-keys"
            )
        )
    }
}
