/*
 * Passes each invocation on to the manager's onUserPresent as a receiver callback.
 */
package com.seldano.joggo.lockevents

internal class UserPresentCallback(private val manager: LockedViewManager) : () -> Unit {
    fun onUserPresent() = manager.onUserPresent()

    override fun invoke() {
        onUserPresent()
    }
}
