/*
 * States of the screen as the lock-events code tracks it.
 */
package com.seldano.joggo.lockevents

enum class ScreenState {
    UNKNOWN,
    LOCKED,
    ON,
    UNLOCKED
}
