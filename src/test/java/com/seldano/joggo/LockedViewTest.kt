/*
 * Tests how RCTLockedView reacts to screen broadcasts. The view is rendered through JsSide at a
 * size of 100 by 200, and the broadcasts go through the application so that the registered
 * receiver handles them. Screen off shows the view. Screen on fades it out, unless the keyguard
 * reported the device locked, in which case user present does. shouldShow false keeps it hidden
 * throughout.
 */
package com.seldano.joggo

import android.app.KeyguardManager
import android.content.Intent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockedViewTest {
    private val js = JsSide().launch()
    /**
     * Props are in dp and are multiplied by density. Adding 0.5 before toInt rounds to the nearest
     * pixel, so 100 dp at density 2 gives 200 px.
     */
    private val density = js.app.resources.displayMetrics.density

    private fun broadcast(action: String) {
        js.app.sendBroadcast(Intent(action))
        // advance(0) runs the queued broadcast delivery on the main looper without moving the
        // clock.
        js.advance(0)
    }

    @Test
    fun `the view is the CoordinatorLayout of the locked view layout`() {
        val view: CoordinatorLayout = js.renderLockedView()
        // Checks the background colour that the locked view layout sets on its CoordinatorLayout.
        assertEquals(0xFF14213D.toInt(), (view.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun `screen off shows the view at its size and screen on while unlocked fades it out`() {
        val view = js.renderLockedView()
        broadcast(Intent.ACTION_SCREEN_OFF)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha)
        assertEquals((100 * density + 0.5f).toInt() to (200 * density + 0.5f).toInt(), view.width to view.height)
        broadcast(Intent.ACTION_SCREEN_ON)
        // 700 ms lets the fade-out finish, ending at alpha 0 and GONE.
        js.advance(700)
        assertEquals(0f to View.GONE, view.alpha to view.visibility)
    }

    @Test
    fun `a device locked at screen off keeps the view until the user is present`() {
        val view = js.renderLockedView()
        // The keyguard reports the device as locked at screen off. Screen on alone must then not
        // hide the view, even after 1000 ms.
        shadowOf(js.app.getSystemService(KeyguardManager::class.java)).setIsDeviceLocked(true)
        broadcast(Intent.ACTION_SCREEN_OFF)
        broadcast(Intent.ACTION_SCREEN_ON)
        js.advance(1000)
        assertEquals(View.VISIBLE, view.visibility)
        broadcast(Intent.ACTION_USER_PRESENT)
        js.advance(700)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun `shouldShow false hides the view and keeps it hidden at screen off`() {
        val view = js.renderLockedView(shouldShow = false)
        assertEquals(View.GONE, view.visibility)
        broadcast(Intent.ACTION_SCREEN_OFF)
        assertEquals(View.GONE, view.visibility)
    }
}
