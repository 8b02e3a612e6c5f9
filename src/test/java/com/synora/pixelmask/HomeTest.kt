package com.synora.pixelmask

import android.app.Application
import android.content.Context
import android.graphics.*
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synora.pixelmask.hook.HookEntry
import com.synora.pixelmask.ui.components.ConfigurationCard
import com.synora.pixelmask.utils.HookReport
import com.synora.pixelmask.utils.ModuleStatus
import com.synora.pixelmask.utils.Utils
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowBuild
import stubs.startReleasesStub
import java.io.File

/** Plays the hook framework's part: whether it loaded the module. */
@Implements(ModuleStatus::class)
class ShadowModuleStatus {
    companion object {
        var active = false
        @JvmStatic @Implementation fun isModuleActive() = active
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    private val hookStatus = app.getSharedPreferences("hook_status", Context.MODE_PRIVATE)
    private val photos = LoadPackageParam(Utils.PHOTOS_PACKAGE, javaClass.classLoader)

    private fun launch(active: Boolean = true): ActivityScenario<MainActivity> {
        ShadowModuleStatus.active = active
        return ActivityScenario.launch(MainActivity::class.java)
    }
    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()
    private fun report(module: Int = 18, problem: String? = null, age: Long = 0) =
        HookReport(module, 7, "7.1", "Pixel", true, problem, System.currentTimeMillis() - age).save(app)

    /** The start: `mvn -B test -Dtest=HomeTest#start` prints the home screen and draws target/home.png. */
    @Test
    fun start() {
        val updateUrl = System.getProperty("updateUrl")
        prefs.edit().putString("PREF_UPDATE_URL", updateUrl).commit()
        val scenario = launch(false)
        if (updateUrl != null) {
            compose.onNodeWithText("Check for updates").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Checking", true).fetchSemanticsNodes().isEmpty() }
        }
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/home.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(Text)).fetchSemanticsNodes()
            .forEach { println(it.config[Text].joinToString(" ")) }
        listOf("Module not active", "Android version", Build.VERSION.RELEASE, Build.MODEL, "1.8").forEach(::shows)
    }

    @Test
    fun notLoadedComesFirst() {
        prefs.edit().putBoolean("PREF_MODULE_ENABLED", false).commit()
        report()
        launch(false)
        shows("Module not active")
    }

    @Test
    fun statusFollowsSwitchAndReport() {
        prefs.edit().putBoolean("PREF_MODULE_ENABLED", false).commit()
        report()
        launch()
        shows("Module disabled")
        prefs.edit().putBoolean("PREF_MODULE_ENABLED", true).commit()
        shows("Spoofing Pixel in Photos 7.1, reported just now")
        report(age = 5 * 60_000L)
        shows("reported 5 minutes ago")
        report(module = 17)
        shows("Report outdated")
        report(problem = "Could not set Build.MODEL")
        shows("The hook in Photos failed: Could not set Build.MODEL")
        hookStatus.edit().remove("last_report").commit()
        shows("No report from Photos")
    }

    @Test
    fun hookAnswersTheHomeScreensRequest() {
        HookEntry().handleLoadPackage(LoadPackageParam(app.packageName, javaClass.classLoader))
        val hook = HookEntry()
        hook.handleLoadPackage(photos)
        assertEquals("sailfish", Build.DEVICE)
        hook.onPhotosCreated(app) // as in Photos' Application.onCreate
        shadowOf(Looper.getMainLooper()).idle()
        hookStatus.edit().clear().commit()
        launch() // its request reaches the hook, whose report reaches StatusReceiver
        shows("Spoofing Pixel in Photos 1.8")
        assertEquals("Pixel", HookReport.load(app)!!.target)
    }

    @Test
    fun hookRules() {
        ShadowBuild.setDevice("generic")
        prefs.edit().putBoolean("PREF_MODULE_ENABLED", false).commit()
        HookEntry().handleLoadPackage(photos)
        assertEquals("generic", Build.DEVICE)
        prefs.edit().putBoolean("PREF_MODULE_ENABLED", true).putString("PREF_DEVICE_TO_SPOOF", "Nexus").commit()
        HookEntry().apply { handleLoadPackage(photos) }.onPhotosCreated(app)
        launch()
        shows("The hook in Photos failed: Unknown spoof target \"Nexus\"")
    }

    @Test
    fun updateCheck() {
        val page = "https://github.com/example-user/PixelMask/releases/tag/v9.0"
        launch()
        var port = 0
        for ((releases, text) in listOf(
            mapOf("v1.10" to "old", "v9.0" to page) to "Update available: v9.0",
            mapOf("v1.8" to page) to "You have the latest version",
            null to "Could not check for updates"
        )) {
            val server = releases?.let { startReleasesStub(0, it) }
            port = server?.address?.port ?: port
            prefs.edit().putString("PREF_UPDATE_URL", "http://127.0.0.1:$port/").commit()
            compose.onNodeWithText("Check for updates").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
            if (releases?.size == 2) {
                compose.onNodeWithText("Open release page").performClick()
                assertEquals(page, shadowOf(app).nextStartedActivity.dataString)
            }
            server?.stop(0)
        }
    }

    @Test
    fun linksOpenPages() {
        report(problem = "Could not set Build.MODEL")
        launch()
        fun opened(text: String): Uri {
            compose.onNodeWithText(text).performClick()
            return shadowOf(app).nextStartedActivity.data!!
        }
        assertEquals("https://github.com/example-user/PixelMask", opened("About PixelMask").toString())
        val works = opened("Works")
        assertEquals("/example-user/PixelMask/issues/new", works.path)
        assertTrue(works.getQueryParameter("title")!!.startsWith("Works on"))
        val body = works.getQueryParameter("body")!!
        assertTrue(opened("Doesn't work").getQueryParameter("title")!!.startsWith("Doesn't work on"))
        listOf("App version: 1.8", "Photos version: unknown", "Spoof target: Pixel",
            "First problem: Could not set Build.MODEL").forEach { assertTrue(body, it in body) }
    }

    @Test
    fun configurationCardWrapsItsContent() {
        var clicked = false
        launch().onActivity {
            it.setContent { ConfigurationCard(isEnabled = false) { Text("Spoof target", Modifier.clickable { clicked = true }) } }
        }
        compose.onNodeWithText("Spoof target").performClick()
        assertTrue(clicked)
    }
}
