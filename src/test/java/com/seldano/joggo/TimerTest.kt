/*
 * Tests the timer native module under Robolectric by driving it through a JS-side harness: timers
 * are registered through promise calls, virtual time is advanced, and the onTimer events carrying
 * each timer's id are counted. Each registration takes a wake lock, and the tests read it back as
 * the latest one the shadow power manager reports, so getLatestWakeLock must be read right after
 * the register call whose lock is checked.
 */
package com.seldano.joggo

import android.os.Looper

import com.facebook.react.bridge.ReadableArray
import com.seldano.joggo.joggotimer.JoggoTimerModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private val js = JsSide().launch()
    private val timers = js.module<JoggoTimerModule>()

    /**
     * The call resolves to an array whose first entry is the new timer's id string.
     */
    private fun register(delay: Float, repeating: Boolean) =
        (js.call { timers.registerTimer(delay, repeating, it) }.value as ReadableArray).getString(0)

    /**
     * Counts emitted onTimer events whose payload is exactly this id, so each firing adds one.
     */
    private fun fired(id: String) = js.events.count { it == "onTimer" to mapOf("id" to id) }

    @Test
    fun `a one-shot timer fires once after its delay while holding a wake lock`() {
        val id = register(300f, false)
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        // 299 ms then 1 ms shows the timer fires at the full 300 ms delay and not before it.
        js.advance(299)
        assertEquals(0, fired(id))
        js.advance(1)
        assertEquals(1, fired(id))
        js.advance(1000)
        assertEquals(1, fired(id))
    }

    @Test
    fun `a repeating timer fires every delay until clearTimer, which releases its wake lock`() {
        val id = register(200f, true)
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        // With a 200 ms period, 600 ms gives firings at 200, 400 and 600, so the count is 3.
        js.advance(600)
        assertEquals(3, fired(id))
        js.call { timers.clearTimer(id, it) }
        assertFalse(wakeLock.isHeld)
        js.advance(1000)
        assertEquals(3, fired(id))
    }

    @Test
    fun `clearTimers stops every listed timer`() {
        val ids = listOf(register(100f, true), register(100f, true))
        // The trailing 1.0 is a non-string entry; both listed ids must still be cleared.
        js.call { timers.clearTimers(js.array(*ids.toTypedArray(), 1.0), it) }
        js.advance(500)
        assertEquals(listOf(0, 0), ids.map { fired(it) })
    }

    @Test
    fun `tearing the React instance down releases every held wake lock and stops repeating timers`() {
        register(200f, true)
        register(60_000f, false)
        // This is the lock of the 60 s one-shot, registered last.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        // Finishing first makes isFinishing true, which the activity delegate needs before destroy
        // will tear down the React context.
        js.activity.get().finish()
        js.activity.pause().stop().destroy()
        assertFalse(wakeLock.isHeld)
        js.advance(60_000)
        // A zero next task time means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
