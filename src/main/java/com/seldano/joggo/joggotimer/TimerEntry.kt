package com.seldano.joggo.joggotimer

import android.os.PowerManager

/** One registered timer: its id, the tick posted on the main looper and the wake lock it holds. */
internal data class TimerEntry(val id: String, val tick: TimerTick, val wakeLock: PowerManager.WakeLock)
