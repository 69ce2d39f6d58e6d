/*
 * Gives JavaScript timers that run on the main thread and emit an onTimer event carrying the
 * timer's id. registerTimer resolves with a fresh UUID, posts a TimerTick on a shared main-looper
 * Handler, takes a partial wake lock whose timeout equals the delay, and stores all three in the
 * timers map under that id. TimerTick uses the same map and handler to drop one-shot entries or
 * repost repeating ones. clearTimer and clearTimers cancel the tick and release the lock, and
 * teardown does the same for every entry still in the map.
 */
package com.seldano.joggo.joggotimer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.seldano.joggo.joggoaudio.JoggoAudioModule
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class JoggoTimerModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    private val TAG = "JoggoTimerModule"
    private val TIMER_EVENT = "onTimer"
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Written here and by TimerTick on the main thread.
     */
    internal val timers = ConcurrentHashMap<String, TimerEntry>()

    /**
     * Created on the first registration and reused for every tick and cancellation;
     * removeCallbacks only finds ticks posted to this same handler.
     */
    internal var handler: Handler? = null

    @ReactMethod
    fun registerTimer(delay: Float, repeating: Boolean, promise: Promise) {
        try {
            val timerId = UUID.randomUUID().toString()
            // The id goes back as a one-element array, before the tick is scheduled.
            promise.resolve(WritableNativeArray().apply {
                pushString(timerId)
            })

            if (handler == null) handler = Handler(Looper.getMainLooper())

            /** 1) Create and register TimerTick */
            val timerTick = TimerTick(repeating, this, timerId, delay)
            // The Float delay is taken as milliseconds and truncated, so 250.9 fires after 250 ms.
            handler?.postDelayed(timerTick, delay.toLong())

            /** 2) Create and acquire WakeLock */
            val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG).apply {
                // With a timeout the lock lapses by itself after the same truncated delay, even if
                // nothing releases it.
                acquire(delay.toLong())
            }

            /** 3) Add to memory */
            timers[timerId] = TimerEntry(timerId, timerTick, wakeLock)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun clearTimer(id: String, promise: Promise) {
        try {
            // An unknown or already fired id finds no entry, and the promise still resolves with
            // null.
            removeTimer(id)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun clearTimers(ids: ReadableArray, promise: Promise) {
        try {
            // Entries that are not strings are dropped by toStringList, so only string ids are removed.
            JoggoAudioModule.toStringList(ids).forEach { timerId ->
                removeTimer(timerId)
            }
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /** Common onTimer event for js */
    internal fun sendTimerEventToJS(timerId: String) {
        // Without a live bridge the event is dropped, not queued.
        if (reactApplicationContext.hasCatalystInstance()) {
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
                    TIMER_EVENT, Arguments.createMap().apply {
                        putString("id", timerId)
                    }
            )
        }
    }

    /** Depending on {remove} value, remove timer from memory or not */
    private fun removeTimer(timerId: String, remove: Boolean = true) {
        try {
            timers[timerId]?.run {
                if (wakeLock.isHeld) wakeLock.release()
                // Removing the pending callback keeps a repeating tick from posting itself again
                // after the clear.
                handler?.removeCallbacks(tick)
            }
            if (remove) timers.remove(timerId)
        } catch (err: Exception) {
            Log.e(TAG, "Could not release wakeLock of id: ", err)
        }
    }

    override fun getName() = TAG

    /**
     * Releases wake locks and stops ticks of entries still in the map only; fired one-shot timers
     * are already gone from it.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        /** Release all wake locks and stop repeating ticks */
        timers.values.forEach {
            handler?.removeCallbacks(it.tick)
            try {
                if (it.wakeLock.isHeld) it.wakeLock.release()
            } catch (e: Exception) {
                Log.e(TAG, "Could not release wakeLock of id: " + it.id, e)
            }
        }
    }
}
