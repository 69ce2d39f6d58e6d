/*
 * Fires a timer: a one-shot timer leaves the module's map, a repeating one reposts itself with the
 * same delay, and then JavaScript gets the event.
 */
package com.seldano.joggo.joggotimer

/**
 * Called when timer is out of time
 */
internal class TimerTick(
        private val repeating: Boolean,
        private val module: JoggoTimerModule,
        private val timerId: String,
        private val delay: Float
) : Runnable {
    override fun run() {
        if (!repeating) module.timers.remove(timerId)
        else module.handler?.postDelayed(this, delay.toLong())
        module.sendTimerEventToJS(timerId)
    }
}
