/*
 * Passes each invocation on to the manager's onScreenOff as a receiver callback.
 */
package com.seldano.joggo.lockevents

internal class ScreenOffCallback(private val manager: LockedViewManager) : () -> Unit {
    fun onScreenOff() = manager.onScreenOff()

    override fun invoke() {
        onScreenOff()
    }
}
