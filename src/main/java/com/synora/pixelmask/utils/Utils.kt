package com.synora.pixelmask.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object Utils {
    const val PHOTOS_PACKAGE = "com.google.android.apps.photos"
    const val ACTION_REQUEST_STATUS = "com.synora.pixelmask.REQUEST_STATUS"
    const val ACTION_REPORT = "com.synora.pixelmask.REPORT"
    const val EXTRA_REPORT = "report"

    /** Asks the hook running in Photos for a report; it answers with [ACTION_REPORT]. */
    fun requestHookStatus(context: Context) {
        context.sendBroadcast(Intent(ACTION_REQUEST_STATUS).setPackage(PHOTOS_PACKAGE))
    }

    /** Opens a new issue on the project page, filled in with the facts a report needs. */
    fun openReportIssue(working: Boolean, context: Context) {
        fun versionName(pkg: String) =
            runCatching { context.packageManager.getPackageInfo(pkg, 0).versionName }.getOrNull() ?: "unknown"
        val target = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            .getString("PREF_DEVICE_TO_SPOOF", "Pixel")
        val body = """
            Device: ${Build.MANUFACTURER} ${Build.MODEL}
            Android version: ${Build.VERSION.RELEASE}
            App version: ${versionName(context.packageName)}
            Photos version: ${versionName(PHOTOS_PACKAGE)}
            Spoof target: $target
            First problem: ${HookReport.load(context)?.firstProblem ?: "none"}
        """.trimIndent()
        val uri = Uri.parse("https://github.com/example-user/PixelMask/issues/new").buildUpon()
            .appendQueryParameter("title", (if (working) "Works on " else "Doesn't work on ") + Build.MODEL)
            .appendQueryParameter("body", body)
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
