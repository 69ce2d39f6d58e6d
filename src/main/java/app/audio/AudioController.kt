/*
 * Starts and stops the audio foreground service for a React Native caller, and settles each
 * Promise once. startAudio first checks the options by creating a notification channel. It then
 * sends the options as a Bundle extra with the start action, using a start call chosen by SDK
 * level. stopAudio sends a stop intent.
 */
package app.audio

import android.content.Context
import android.content.Intent
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.seldano.joggo.joggoaudio.AudioService
import com.seldano.joggo.joggoaudio.JoggoAudioModule
import com.seldano.joggo.joggoaudio.NotificationHelper

class AudioController(private val context: Context) {

    private val notificationHelper = NotificationHelper(context)


    fun stopAudio(promise: Promise) {
        val serviceIntent = Intent(context, AudioService::class.java).apply { action = AudioService.STOP_FOREGROUND }
        // stopService returns false when no matching service is running, so a second stop in a row
        // rejects.
        if (context.stopService(serviceIntent)) {
            promise.resolve(null)
        } else {
            promise.reject(
                JoggoAudioModule.ERROR_DOMAIN,
                "Failed to stop foreground service"
            )
        }
    }
    
    fun startAudio(
        options: ReadableMap?,
        promise: Promise
    ) {
        // When the first value is false, the second value becomes the rejection message and no
        // intent is sent.
        val (isValid, error) = notificationHelper.createChannel(options)
        if (isValid) {
            val serviceIntent = Intent(context, AudioService::class.java).apply {
                action = AudioService.START_FOREGROUND
                putExtra(
                    AudioService.NOTIFICATION_CONFIG,
                    Arguments.toBundle(options)
                )
            }

            // From Android O on, startForegroundService is used, which requires the started
            // service to call startForeground soon after. Older levels use plain startService.
            val startService = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    StartForegroundServiceFunction(context)
                }
                else -> StartServiceFunction(context)
            }

            // A null ComponentName means no service was started, so the promise is rejected. run
            // returns Unit after resolving, which is non-null, so the elvis branch does not also
            // reject.
            startService(serviceIntent)?.run {
                promise.resolve(null)
            } ?: promise.reject(
                JoggoAudioModule.ERROR_DOMAIN,
                "Failed to start foreground service"
            )
        } else {
            promise.reject(
                JoggoAudioModule.ERROR_DOMAIN,
                error
            )
        }
    }

}
