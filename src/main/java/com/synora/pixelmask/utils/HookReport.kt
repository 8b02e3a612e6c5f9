package com.synora.pixelmask.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONObject

/** What the hook in Photos reported; a null [firstProblem] means it works. */
data class HookReport(
    val moduleVersionCode: Int,
    val photosVersionCode: Long,
    val photosVersionName: String,
    val target: String,
    val masterEnabled: Boolean,
    val firstProblem: String?,
    val timestamp: Long
) {
    fun toJson(): String = JSONObject()
        .put("moduleVersionCode", moduleVersionCode)
        .put("photosVersionCode", photosVersionCode)
        .put("photosVersionName", photosVersionName)
        .put("target", target)
        .put("masterEnabled", masterEnabled)
        .put("firstProblem", firstProblem)
        .put("timestamp", timestamp)
        .toString()

    /** Stores this as "last_report", which reloads an open home screen. */
    fun save(context: Context) {
        context.getSharedPreferences("hook_status", Context.MODE_PRIVATE).edit()
            .putString("last_report", toJson()).apply()
    }

    companion object {
        /** Null when [json] is missing or unreadable. */
        fun fromJson(json: String?): HookReport? = runCatching {
            with(JSONObject(json!!)) {
                HookReport(
                    getInt("moduleVersionCode"),
                    getLong("photosVersionCode"),
                    getString("photosVersionName"),
                    getString("target"),
                    getBoolean("masterEnabled"),
                    if (isNull("firstProblem")) null else getString("firstProblem"),
                    getLong("timestamp")
                )
            }
        }.getOrNull()

        fun load(context: Context): HookReport? = fromJson(
            context.getSharedPreferences("hook_status", Context.MODE_PRIVATE).getString("last_report", null)
        )
    }
}

/** Stores the report the hook sends from Photos; drops an unreadable one. */
class StatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        HookReport.fromJson(intent.getStringExtra(Utils.EXTRA_REPORT))?.save(context)
    }
}
