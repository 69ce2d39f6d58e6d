/*
 * Adapts Context.startForegroundService to an (Intent) -> ComponentName? function, so it can be
 * swapped by SDK level.
 */
package app.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent

internal class StartForegroundServiceFunction(
    private val context: Context
) : (Intent) -> ComponentName? {

    override fun invoke(intent: Intent): ComponentName? {
        return context.startForegroundService(intent)
    }
}
