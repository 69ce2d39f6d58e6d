/*
 * Adapts Context.startService to the same function type, for levels below Android O.
 */
package app.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent

internal class StartServiceFunction(
    private val context: Context
) : (Intent) -> ComponentName? {

    override fun invoke(intent: Intent): ComponentName? {
        return context.startService(intent)
    }
}
