/*
 * Tests JoggoAudioModule's foreground service and its playback. start is checked through the
 * notification channel and an AudioService built by hand, and finish through the stopped service.
 * play, queue, pause and resume are checked through JsSide.nowPlaying, after clips a, b and c are
 * downloaded from ClipServer into domain d. The last test checks FileSource on its own.
 */
package com.seldano.joggo

import android.app.NotificationManager
import android.content.ComponentName
import app.source.FileSource
import app.source.InputSource
import com.seldano.joggo.joggoaudio.AudioService
import com.seldano.joggo.joggoaudio.JoggoAudioModule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val server = ClipServer()
    private val js = JsSide().launch()
    private val audio = js.module<JoggoAudioModule>()
    /**
     * The component that start must target and that finish must stop.
     */
    private val service = ComponentName(js.app, AudioService::class.java)

    @After
    fun close() = server.close()

    /**
     * Downloads one domain, d, with three clips. Waiting for settled ensures every file is on disk
     * before play looks the clips up.
     */
    private fun download() {
        val urls = listOf("a", "b", "c").map { server.url("/%LOCALE%/$it.mp3") }
        js.call { audio.requestDownload(js.map("requests" to listOf(mapOf("domain" to "d", "unlocalizedUrls" to urls))), it) }
        assertTrue(js.idleUntil { "settled" in js.cacheEvents() })
    }

    /**
     * Builds the URLs as JS passes them, matching the unlocalized URLs that download registered.
     */
    private fun urls(vararg names: String) = js.array(*names.map { server.url("/%LOCALE%/$it.mp3") }.toTypedArray())

    @Test
    fun `start creates the channel and runs AudioService in the foreground with the payload's texts`() {
        val payload = js.map("name" to "Workout", "description" to "Coaching", "title" to "Joggo", "text" to "Running")
        // Settled(null, null) means the promise resolved with no value.
        assertEquals(JsSide.Settled(null, null), js.call { audio.start(payload, it) })
        val channel = js.app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("joggo_audio_channel")
        assertEquals("Workout" to "Coaching", channel.name to channel.description)
        val intent = shadowOf(js.app).peekNextStartedService()
        assertEquals(service, intent.component)
        // Robolectric only records startService, so the service is created and started from that
        // intent in order to read its foreground notification.
        val running = Robolectric.buildService(AudioService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(running).lastForegroundNotification
        assertEquals("Joggo" to "Running", notification.extras.getString("android.title") to notification.extras.getString("android.text"))
        assertEquals(R.drawable.notification_icon, notification.smallIcon.resId)
    }

    @Test
    fun `start without texts uses the fallbacks, and without a payload it rejects`() {
        // A null payload rejects before any service is started.
        assertEquals("Channel config is invalid", js.call { audio.start(null, it) }.error)
        assertNull(shadowOf(js.app).peekNextStartedService())
        js.call { audio.start(js.map("name" to "Workout"), it) }
        val running = Robolectric.buildService(AudioService::class.java, shadowOf(js.app).peekNextStartedService()).create().startCommand(0, 1).get()
        val extras = shadowOf(running).lastForegroundNotification.extras
        // With only a name, the notification falls back to these title and text strings.
        assertEquals("Audio foreground service" to "Audio service is running", extras.getString("android.title") to extras.getString("android.text"))
    }

    @Test
    fun `finish stops the service, and rejects when none runs`() {
        // With no service running, finish rejects with this message.
        assertEquals("Failed to stop foreground service", js.call { audio.finish(it) }.error)
        js.call { audio.start(js.map("name" to "Workout"), it) }
        assertEquals(JsSide.Settled(null, null), js.call { audio.finish(it) })
        // The stopped component must be AudioService. StopServiceByComponent in JsSide.kt matches
        // the stop to the started intent by its component.
        assertEquals(service, shadowOf(js.app).nextStoppedService.component)
    }

    @Test
    fun `play replaces the queue and queue appends without restarting`() {
        download()
        // play replaces the queue. After one CLIP_MS, a ends and b plays, and queue adds c behind
        // b without restarting it.
        js.call { audio.play(urls("a", "b"), it) }
        assertEquals("a.mp3", js.nowPlaying())
        js.advance(JsSide.CLIP_MS.toLong())
        js.call { audio.queue(urls("c"), it) }
        assertEquals("b.mp3", js.nowPlaying())
        js.advance(JsSide.CLIP_MS.toLong())
        assertEquals("c.mp3", js.nowPlaying())
        // missing has no downloaded file and is skipped, so a plays at once. Once a ends the queue
        // is empty and nothing plays. queue then starts b, because nothing was playing.
        js.call { audio.play(urls("missing", "a"), it) }
        assertEquals("a.mp3", js.nowPlaying())
        js.advance(JsSide.CLIP_MS.toLong())
        assertNull(js.nowPlaying())
        js.call { audio.queue(urls("b"), it) }
        assertEquals("b.mp3", js.nowPlaying())
    }

    @Test
    fun `pause holds the clip and only resume(true) continues it`() {
        download()
        js.call { audio.play(urls("a"), it) }
        // Pauses a 400 ms in. A full CLIP_MS later it is still held, resume(false) leaves it
        // paused, and resume(true) continues it from a non-zero position.
        js.advance(400)
        js.call { audio.pause(it) }
        js.advance(JsSide.CLIP_MS.toLong())
        js.call { audio.resume(false, it) }
        assertNull(js.nowPlaying())
        js.call { audio.resume(true, it) }
        assertEquals("a.mp3", js.nowPlaying())
        assertNotEquals(0, js.players.last().currentPositionRaw)
    }

    @Test
    fun `FileSource reads a file as an InputSource`() {
        val file = File(js.app.filesDir, "clip.mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // createOrNull on an equal File gives an equal source, and on null it gives null.
        val source: InputSource = FileSource.create(file)
        assertArrayEquals(byteArrayOf(1, 2, 3), source.openStream().use { it.readBytes() })
        assertEquals(3L, source.size)
        assertEquals(source, FileSource.createOrNull(File(file.path)))
        assertNull(FileSource.createOrNull(null))
    }
}
