/*
 * Turns the screen-off, screen-on and user-present broadcasts into plain callbacks. Any other
 * action, or a null intent, does nothing.
 */
package com.seldano.joggo.lockevents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Calls the callback that matches each screen or unlock broadcast it receives. */
class LockUnlockReceiver(
    private val onUserPresent: () -> Unit,
    private val onScreenOff: () -> Unit,
    private val onScreenOn: () -> Unit
) : BroadcastReceiver() {
    /**
     * The when has no else branch, so an action outside these three is ignored without an error.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_USER_PRESENT -> onUserPresent()
            Intent.ACTION_SCREEN_OFF -> onScreenOff()
            Intent.ACTION_SCREEN_ON -> onScreenOn()
        }
    }
}
