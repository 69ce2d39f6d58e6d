/*
 * Shows a full-size native overlay while the screen is off or the window has lost focus, and fades
 * it out when the screen comes back or the user unlocks. Screen broadcasts arrive through the
 * receiver's callbacks and focus changes through onWindowFocusChange, and both drive a small state
 * machine held in state and wasLocked. JavaScript supplies the size in dp, which is turned into
 * pixels, and can stop the overlay with shouldShow. The view is measured and laid out by hand to
 * the stored width and either the full height or zero.
 */
package com.seldano.joggo.lockevents

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WindowFocusChangeListener
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.seldano.joggo.R

class LockedViewManager(val reactContext: ReactApplicationContext) : SimpleViewManager<CoordinatorLayout>(), WindowFocusChangeListener {

    private val receiver: LockUnlockReceiver = LockUnlockReceiver(
            onUserPresent = UserPresentCallback(this),
            onScreenOff = ScreenOffCallback(this),
            onScreenOn = ScreenOnCallback(this)
    )
    private val keyguard = reactContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val powerManager = reactContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val scale = reactContext.resources.displayMetrics.density

    /**
     * Width and height in pixels; both are zero until the size prop arrives.
     */
    private var screen = Pair(0, 0)
    /**
     * Holds only the most recently created instance.
     */
    private var view: CoordinatorLayout? = null
    /**
     * UNKNOWN at start, so the first event of any kind is acted on.
     */
    private var state = ScreenState.UNKNOWN
    private var shouldShow = true
    /**
     * Whether the device was locked at the last screen-off; while it is true, onScreenOn does
     * nothing and only onUserPresent removes the overlay.
     */
    private var wasLocked = false

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        reactContext.registerReceiver(receiver, filter)
        reactContext.addWindowFocusChangeListener(this)
    }

    override fun getName() = "RCTLockedView"

    override fun onCatalystInstanceDestroy() {
        reactContext.unregisterReceiver(receiver)
        reactContext.removeWindowFocusChangeListener(this)
    }

    override fun createViewInstance(reactContext: ThemedReactContext): CoordinatorLayout {
        view = LayoutInflater.from(reactContext).inflate(R.layout.locked_view, null) as CoordinatorLayout
        return view!!
    }

    @ReactProp(name = "size")
    fun setSize(view: CoordinatorLayout, size: ReadableMap) {
        screen = Pair(
                (size.getInt("width") * scale + 0.5f).toInt(),
                (size.getInt("height") * scale + 0.5f).toInt()
        )
    }

    @ReactProp(name = "shouldShow")
    fun setShouldShow(view: CoordinatorLayout, shouldShow: Boolean) {
        this.shouldShow = shouldShow
        if (!shouldShow) setInvisible()
    }

    override fun onWindowFocusChange(hasFocus: Boolean) {
        // Losing focus counts as the screen going off, and regaining it counts as the screen
        // coming on.
        if (hasFocus) onScreenOn();
        else onScreenOff()
    }

    internal fun onScreenOff() {
        // This is set before the early return, so it follows the latest screen-off even when the
        // state is already LOCKED.
        wasLocked = isLocked()

        if (state == ScreenState.LOCKED) return // Already locked
        state = ScreenState.LOCKED

        if (!shouldShow || view == null) return // No need to be shown
        setVisible()
        /* Cancel any running fade-out and show view fully */
        view!!.run {
            // A cancelled animation does not run its end action, so a fade started by removeLock
            // cannot hide the view that was just shown.
            animate().cancel()
            alpha = 1f
        }
    }

    internal fun onScreenOn() {
        if (state == ScreenState.ON || wasLocked) return // Already on, or device was locked
        state = ScreenState.ON

        removeLock()
    }

    internal fun onUserPresent() {
        if (state == ScreenState.UNLOCKED) return // Already unlocked
        state = ScreenState.UNLOCKED

        removeLock()
    }

    private fun isLocked(): Boolean {
        return keyguard.isDeviceLocked
    }

    private fun setVisible() {
        view?.setVisibility(View.VISIBLE)
        remeasureView(screen.second)
    }

    private fun setInvisible() {
        view?.setVisibility(View.GONE)
        remeasureView(0)
    }

    private fun removeLock() {
        // Going to remove view, but check if need to animate it
        if (shouldShow && view != null) {
            // Fades alpha to zero over 600 ms and then collapses the view to zero height.
            view!!.animate()
                    .alpha(0f)
                    .setDuration(600)
                    .withEndAction { setInvisible() }
        }
    }

    /**
     * EXACTLY specs force the given pixel size whatever the layout's content asks for.
     */
    private fun remeasureView(height: Int) {
        view?.measure(
                makeMeasureSpec(screen.first, EXACTLY),
                makeMeasureSpec(height, EXACTLY)
        )
        view?.layout(0, 0, screen.first, height)
    }
}
