package com.synora.pixelmask

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.synora.pixelmask.ui.components.UpdateCheckState
import com.synora.pixelmask.ui.screens.HomeScreen
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

class MainActivity : ComponentActivity() {
    private var updateState by mutableStateOf<UpdateCheckState>(UpdateCheckState.NotChecked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    HomeScreen(
                        updateState,
                        version,
                        { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
                        { checkForUpdate(version) }
                    )
                }
            }
        }
    }

    /** Asks the latest-release address (PREF_UPDATE_URL in "prefs" overrides it) for the newest tag. */
    private fun checkForUpdate(version: String) {
        updateState = UpdateCheckState.Checking
        val url = getSharedPreferences("prefs", MODE_PRIVATE).getString("PREF_UPDATE_URL", null)
            ?: "https://api.github.com/repos/example-user/PixelMask/releases/latest"
        thread {
            val result = runCatching {
                val release = JSONObject(URL(url).readText())
                val tag = release.getString("tag_name")
                if (isNewerVersion(tag, version)) UpdateCheckState.Available(tag, release.getString("html_url"))
                else UpdateCheckState.UpToDate
            }.getOrDefault(UpdateCheckState.Failed)
            runOnUiThread { updateState = result }
        }
    }
}

/** Compares versions by their numeric parts, a leading "v" aside: "v1.10" is newer than "1.9". */
fun isNewerVersion(version: String, than: String): Boolean {
    fun parts(v: String) = v.removePrefix("v").split('.').map { it.toIntOrNull() ?: 0 }
    val a = parts(version)
    val b = parts(than)
    val diff = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 } - b.getOrElse(it) { 0 } }
    return (diff.firstOrNull { it != 0 } ?: 0) > 0
}
