/*
 * Builds the ongoing notification for the audio service and registers the channel it posts to.
 * Both use CHANNEL_ID: on API 26 and up the notification targets that channel, so createChannel
 * must have run for it to show. buildNotification is static and needs no instance.
 */
package com.seldano.joggo.joggoaudio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.facebook.react.bridge.ReadableMap
import com.seldano.joggo.MainActivity
import com.seldano.joggo.R

internal class NotificationHelper(context: Context) {
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        private const val CHANNEL_ID = "joggo_audio_channel"

        fun buildNotification(context: Context, config: Bundle?): Notification {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, CHANNEL_ID)
            } else {
                Notification.Builder(context)
            }

            val notificationIntent = Intent(context, MainActivity::class.java)
            // Tapping opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT reuses one
            // PendingIntent, and API 31 and up also require the immutability flag.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )

            // A missing bundle or missing keys fall back to the default title and text. The
            // notification is ongoing and stays after a tap.
            return builder
                .setContentTitle(config?.getString("title") ?: "Audio foreground service")
                .setContentText(config?.getString("text") ?: "Audio service is running")
                .setSmallIcon(R.drawable.notification_icon)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .build()
        }
    }

    /**
     * Returns success plus an error message. A null config gives false with a message. Below API
     * 26 nothing is created, yet true is returned. The channel is created at high importance.
     */
    fun createChannel(channelConfig: ReadableMap?): Pair<Boolean, String?> {
        if (channelConfig == null) return Pair(false, "Channel config is invalid")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = channelConfig.getString("name") ?: "Audio service"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, channelName, importance)
            channelConfig.getString("description")?.let { channel.description = it }

            notificationManager.createNotificationChannel(channel)
        }

        return Pair(true, null)
    }
}
