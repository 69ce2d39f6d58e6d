/*
 * Runs a started, unbound service that keeps audio in the foreground. A START_FOREGROUND intent
 * promotes it with a notification built from the intent's config bundle, and a STOP_FOREGROUND
 * intent stops it. Promotion goes through a version check so that a refused promotion is logged
 * instead of thrown.
 */
package com.seldano.joggo.joggoaudio

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

class AudioService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    // Android 12+ refuses to promote the service while the app is in the background
    private fun startForegroundCompat(notification: Notification) {
        // API 34 and up pass the media-playback type explicitly, and 31 to 33 use the two-argument
        // call. Only these two branches catch the refusal exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } catch (ignored: ForegroundServiceStartNotAllowedException) {
                Log.e("JoggoAudio", "Foreground service was called in the background")
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(NOTIF_ID, notification)
            } catch (ignored: ForegroundServiceStartNotAllowedException) {
                Log.e("JoggoAudio", "Foreground service was called in the background")
            }
        } else startForeground(NOTIF_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or action gives false, because the null-safe equals matches null only to
        // null.
        if (intent?.action.equals(START_FOREGROUND, ignoreCase = true)) {
            startForegroundCompat(
                NotificationHelper.buildNotification(
                    this,
                    intent?.getBundleExtra(NOTIFICATION_CONFIG)
                )
            )
        }

        if (intent?.action.equals(STOP_FOREGROUND, ignoreCase = true)) {
            stopSelf()
        }

        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    companion object {
        const val NOTIF_ID = 1999
        const val START_FOREGROUND = "com.seldano.joggo_start_joggo_audio"
        const val STOP_FOREGROUND = "com.seldano.joggo_stop_joggo_audio"
        const val NOTIFICATION_CONFIG = "joggo_audio_notification_config"
    }
}
