package app.audio

import android.content.Context
import android.content.Intent
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.seldano.joggo.joggoaudio.AudioService
import com.seldano.joggo.joggoaudio.NotificationHelper

class AudioController(private val context: Context) {

    companion object {}

    private val notificationParser = NotificationHelper(context)


    fun stopAudio(promise: Promise) {
        val serviceIntent = Intent(context, AudioService::class.java).apply { action = "com.seldano.joggo_stop_joggo_audio" }
        // stopService returns false when no such service was running, so stopping while idle
        // rejects.
        if (context.stopService(serviceIntent)) {
            promise.resolve(null)
        } else {
            promise.reject(
                "JoggoAudio",
                "Failed to stop foreground service"
            )
        }
    }
    
    fun startAudio(
        options: ReadableMap?,
        promise: Promise
    ) {
        // Invalid options reject with the returned error, and no service is started.
        val (isValid, error) = notificationParser.createChannel(options)
        if (isValid) {
            val serviceIntent = Intent(context, AudioService::class.java).apply {
                action = "com.seldano.joggo_start_joggo_audio"
                putExtra(
                    "joggo_audio_notification_config",
                    Arguments.toBundle(options)
                )
            }

            // startForegroundService exists only from Android O; older versions fall back to plain
            // startService.
            val startService = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    StartForegroundServiceFunction(context)
                }
                else -> StartServiceFunction(context)
            }

            // A null component means no service was started, which rejects the promise.
            startService(serviceIntent)?.run {
                promise.resolve(null)
            } ?: promise.reject(
                "JoggoAudio",
                "Failed to start foreground service"
            )
        } else {
            promise.reject(
                "JoggoAudio",
                error
            )
        }
    }

}
