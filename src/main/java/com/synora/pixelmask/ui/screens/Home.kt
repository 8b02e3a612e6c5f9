/*
 * Renders the home screen as a scrolling column with a status card, an update card, a device and
 * app info card, and a card of links. Two SharedPreferences files are watched through produceState
 * listeners, so changes to the enabled switch and to the stored hook report recompose the screen.
 * homeStatus then combines the framework-loaded flag, the switch and the report into one state,
 * title and subtitle, checking them in a fixed priority order. The report check also reads the
 * installed Photos package and the spoof target preference.
 */
package com.synora.pixelmask.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import com.synora.pixelmask.R
import com.synora.pixelmask.ui.components.InfoCard
import com.synora.pixelmask.ui.components.InfoCardItemData
import com.synora.pixelmask.ui.components.ActionCard
import com.synora.pixelmask.ui.components.ActionCardItemData
import com.synora.pixelmask.ui.components.ModuleState
import com.synora.pixelmask.ui.components.StatusCard
import com.synora.pixelmask.ui.components.UpdateCard
import com.synora.pixelmask.ui.components.UpdateCheckState
import com.synora.pixelmask.utils.HookReport
import com.synora.pixelmask.utils.ModuleStatus
import com.synora.pixelmask.utils.Utils

/**
 * Only the two preference-backed values are held here. Update checking and link opening come from
 * the caller through updateState, onOpenLink and onCheckForUpdate.
 */
@Composable
fun HomeScreen(
    updateState: UpdateCheckState,
    appVersion: String,
    onOpenLink: (String) -> Unit,
    onCheckForUpdate: () -> Unit
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Reactive module-enabled state (updates when the pref changes at runtime)
    val preferences = remember(context) {
        // The initial read and the listener below share this handle. Keying on context gives a new
        // handle if the context changes.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    }
    val prefEnabled = remember(preferences) {
        // This only seeds produceState's first value, and later changes arrive through the
        // listener. An absent key reads as true, so a fresh install counts as enabled.
        preferences.getBoolean("PREF_MODULE_ENABLED", true)
    }
    // Keying on preferences restarts the producer if the handle changes. awaitDispose suspends
    // until the screen leaves composition, then unregisters the listener so it does not outlive
    // the screen.
    val isModuleEnabled by produceState(prefEnabled, preferences) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "PREF_MODULE_ENABLED") {
                // The value is re-read on each write of this key, and writes to other keys in the
                // same file are ignored.
                value = preferences.getBoolean("PREF_MODULE_ENABLED", true)
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        awaitDispose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // Reactive hook report: reloaded whenever a new report is stored; while this screen is
    // shown, the module is also asked once for a fresh status.
    val hookStatusPrefs = remember(context) {
        context.getSharedPreferences("hook_status", Context.MODE_PRIVATE)
    }
    val hookReportState by produceState(HookReport.load(context), hookStatusPrefs) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "last_report") {
                value = HookReport.load(context)
            }
        }
        hookStatusPrefs.registerOnSharedPreferenceChangeListener(listener)
        // The request is sent after the listener is registered, so a reply stored under
        // last_report while the screen is up is picked up. It runs once per producer start, not on
        // every recomposition.
        Utils.requestHookStatus(context)
        awaitDispose { hookStatusPrefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // This is recomputed on each recomposition from the two observed states and the framework
    // check.
    val status = homeStatus(context, preferences, ModuleStatus.isModuleActive(), isModuleEnabled, hookReportState)
    val appName = stringResource(R.string.app_name)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- Status cards ---
        StatusCard(status.state, status.title, status.subtitle)
        // The update state and callbacks pass straight through without changes.
        UpdateCard(updateState, onOpenLink, onCheckForUpdate)
        // Android version and model are read from the running device, while appVersion comes from
        // the caller.
        InfoCard(listOf(
            InfoCardItemData(stringResource(R.string.android_version), Build.VERSION.RELEASE),
            InfoCardItemData(stringResource(R.string.device_model), Build.MODEL),
            InfoCardItemData(stringResource(R.string.app_version), appVersion),
        ))

        // --- Info and support links ---
        Text(
            stringResource(R.string.info_and_links),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 4.dp, top = 16.dp)
        )
        // Each item pairs a label and an icon with a click lambda. The two report items differ
        // only in the Boolean passed to Utils.openReportIssue, which is true for the working
        // report.
        ActionCard(listOf(
            ActionCardItemData(
                stringResource(R.string.about_app, appName),
                Icons.Default.Info
            ) { onOpenLink("https://github.com/example-user/PixelMask") },
            ActionCardItemData(
                stringResource(R.string.report_working),
                Icons.Default.ThumbUp
            ) { Utils.openReportIssue(true, context) },
            ActionCardItemData(
                stringResource(R.string.report_not_working),
                Icons.Default.BugReport
            ) { Utils.openReportIssue(false, context) },
        ))

        // Extra space at bottom
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * The home status card's three moving parts: its [state], title and subtitle.
 */
private data class HomeStatus(
    val state: ModuleState,
    val title: String,
    val subtitle: String
)

/**
 * Decides the home status from the hook being loaded (framework), the master switch and the
 * Photos report. The framework and switch checks win over the report; a report must still
 * match the current setup (target spoofed, Photos version, module build) or it counts as
 * outdated.
 */
@Composable
private fun homeStatus(
    context: Context,
    preferences: SharedPreferences,
    hookLoaded: Boolean,
    masterEnabled: Boolean,
    report: HookReport?
): HomeStatus {
    /**
     * Every branch reads string resources, so this function has to run during composition.
     */
    val appName = stringResource(R.string.app_name)
    /**
     * The checks run in order: not loaded, then disabled, then no report, then setup mismatch,
     * then the report's own result. The first check that fails decides the card.
     */
    if (!hookLoaded) {
        return HomeStatus(
            ModuleState.NOT_LOADED,
            stringResource(R.string.module_not_active),
            stringResource(R.string.module_not_active_text, appName)
        )
    }
    if (!masterEnabled) {
        return HomeStatus(
            ModuleState.DISABLED,
            stringResource(R.string.module_disabled),
            stringResource(R.string.module_disabled_text)
        )
    }
    /**
     * A null report means none is stored yet, so the card shows a waiting state rather than an
     * error.
     */
    if (report == null) {
        return HomeStatus(
            ModuleState.PHOTOS_WAITING,
            stringResource(R.string.photos_no_report),
            stringResource(R.string.photos_no_report_text)
        )
    }
    /**
     * Keying on report means the package lookup reruns only when a new report arrives. If Photos
     * is not installed, getPackageInfo throws, and runCatching turns the value into -1.
     */
    val currentPhotosVersionCode = remember(report) {
        runCatching {
            PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    Utils.PHOTOS_PACKAGE,
                    0
                )
            )
        }.getOrDefault(-1L)
    }
    /**
     * This is read fresh on each call, with Pixel as the default when unset. It must equal the
     * target recorded in the report.
     */
    val currentTarget = preferences.getString(
        "PREF_DEVICE_TO_SPOOF",
        "Pixel"
    )
    // moduleVersionCode is matched against this build so reports from an older hook install
    // count as outdated.
    val reportMatchesSetup =
        report.moduleVersionCode == 18 &&
            (currentPhotosVersionCode == -1L || report.photosVersionCode == currentPhotosVersionCode) &&
            report.target == currentTarget &&
            report.masterEnabled
    /**
     * For example, a report with photosVersionCode 500 while Photos is now 510 fails here and
     * shows outdated. If Photos cannot be found (-1), the version check is skipped and only the
     * other three conditions count. A report written while masterEnabled was false also fails.
     */
    if (!reportMatchesSetup) {
        return HomeStatus(
            ModuleState.PHOTOS_WAITING,
            stringResource(R.string.photos_outdated),
            stringResource(R.string.photos_outdated_text)
        )
    }
    val now = System.currentTimeMillis()
    /**
     * Ages under one minute show the just-now string. A timestamp in the future gives a negative
     * difference and also lands here.
     */
    val reportAge = if (now - report.timestamp < DateUtils.MINUTE_IN_MILLIS) {
        stringResource(R.string.update_just_now)
    } else {
        // Otherwise the age is formatted relative to now at minute resolution, so a report five
        // minutes old gives a phrase such as "5 minutes ago".
        DateUtils.getRelativeTimeSpanString(report.timestamp, now, DateUtils.MINUTE_IN_MILLIS).toString()
    }
    /**
     * A null firstProblem means the hook reported no problem. The age string is computed before
     * this branch but is used only on the OK path.
     */
    return if (report.firstProblem == null) {
        HomeStatus(
            ModuleState.PHOTOS_OK,
            stringResource(R.string.photos_active),
            stringResource(
                R.string.photos_active_text,
                report.target,
                report.photosVersionName,
                reportAge
            )
        )
    } else {
        // The report's first problem text is inserted into the error subtitle.
        HomeStatus(
            ModuleState.PHOTOS_ERROR,
            stringResource(R.string.photos_error),
            stringResource(R.string.photos_error_text, report.firstProblem)
        )
    }
}
