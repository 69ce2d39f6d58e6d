/*
 * Passes each invocation on to the manager's onScreenOn as a receiver callback.
 */
package com.seldano.joggo.lockevents

internal class ScreenOnCallback(private val manager: LockedViewManager) : () -> Unit {
    fun onScreenOn() = manager.onScreenOn()

    override fun invoke() {
        onScreenOn()
    }
}
