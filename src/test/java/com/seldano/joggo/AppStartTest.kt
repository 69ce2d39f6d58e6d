/*
 * Checks what launching the app sets up, with JsSide starting it under Robolectric for every test.
 * One test covers MainApplication: SoLoader, the Branch context, the j_2 config and context, the
 * React Native log line and the React hosts. The others cover the activity's theme, status bar and
 * registered package, how deep links and a restart reach the Branch and Singular bridges, and how
 * window focus reaches d_2 and the locked view.
 */
package com.seldano.joggo

import android.content.Intent
import android.net.Uri
import android.view.View
import com.facebook.soloader.SoLoader
import ih.d_2
import ih.e_2
import io.branch.rnbranch.RNBranchModule
import net.singular.react_native.SingularBridgeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import uh.j_2

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * This is a field initializer, and JUnit makes a new instance for each test, so every test
     * gets a freshly launched app.
     */
    private val js = JsSide().launch()

    @Test
    fun `application start sets up SoLoader, Branch, analytics and the React hosts`() {
        val app = js.app as MainApplication
        assertTrue(SoLoader.isInitialized())
        assertSame(app, RNBranchModule.autoInstanceContext)
        // Compares only the key prefixes, so the full keys are not written in the test.
        assertTrue(j_2.config.projectKey.startsWith("WzEsIjI0OWNh") && j_2.config.deploymentKey.startsWith("WzEsImV1LWNl"))
        assertTrue(j_2.config.enabled)
        assertEquals(e_2.c_2.AUTO_ENROLL, j_2.config.enrollment)
        assertSame(app.applicationContext, j_2.context)
        // The log line pins the flags the app starts React Native with: developer support off,
        // Hermes on and the new architecture off.
        assertTrue(ShadowLog.getLogsForTag("ReactNative").any {
            it.msg == "Running \"Joggo\" of JS module \"index\" (developer support false, Hermes true, new architecture false)"
        })
        assertSame(app.reactNativeHost, app.reactHost.reactNativeHost)
        assertSame(app.applicationContext, app.reactHost.context)
    }

    @Test
    fun `activity launch applies splash and status bar and registers the app's package`() {
        val activity = js.activity.get()
        assertEquals(R.style.SplashTheme, activity.themeResId)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        assertSame(activity.intent, d_2.f().launchIntent)
        assertEquals(listOf("JoggoAudioModule", "JoggoTimerModule"), js.context.nativeModules.map { it.name })
        assertEquals(listOf("RCTLockedView"), js.context.viewManagers.map { it.name })
    }

    @Test
    fun `deep links reach Branch, and Singular only with data, and the session keeps the launch data`() {
        // A separate activity, launched with a VIEW intent, so that its Uri becomes the session
        // that Branch records.
        val launch = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("joggo://launch"))).setup()
        assertEquals(Uri.parse("joggo://launch"), RNBranchModule.sessions.last())
        val plain = Intent("joggo.plain")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("joggo://workout/7"))
        // plain carries no data. Branch receives both intents, but Singular receives only the one
        // with a Uri.
        launch.newIntent(plain).newIntent(link)
        assertEquals(listOf(plain, link), RNBranchModule.newIntents.takeLast(2))
        assertSame(link, SingularBridgeModule.newIntents.last())
        assertFalse(plain in SingularBridgeModule.newIntents)
        // Going through restart starts the session again, and it must still carry the launch Uri
        // rather than that of the last new intent.
        launch.pause().stop().restart().start()
        assertEquals(Uri.parse("joggo://launch"), RNBranchModule.sessions.last())
    }

    @Test
    fun `window focus reaches the analytics SDK and LockedViewManager`() {
        val view = js.renderLockedView()
        // Losing focus shows the locked view at once. Regaining focus starts a fade that ends in
        // GONE.
        js.activity.windowFocusChanged(false)
        assertEquals(false, d_2.f().focusChanges.last())
        assertEquals(View.VISIBLE, view.visibility)
        js.activity.windowFocusChanged(true)
        // 700 ms of looper time lets the fade-out finish, the same span that LockedViewTest uses.
        js.advance(700)
        assertEquals(true, d_2.f().focusChanges.last())
        assertEquals(View.GONE, view.visibility)
    }
}
