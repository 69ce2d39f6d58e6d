/*
 * Runs the whole app once under Robolectric and prints what the JS side would see: the launch
 * state, the registered modules, a deep link, a download batch served by a local ClipServer,
 * playback through AudioService, a timer and finish. JsSide drives every step on the main looper,
 * and each call blocks until its promise settles. The order matters. Play needs the clips
 * downloaded and the service started first, and each advance moves the shadow clock by one clip
 * length.
 */
package com.seldano.joggo

import android.content.Intent
import android.net.Uri
import android.view.View
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.soloader.SoLoader
import com.seldano.joggo.joggoaudio.AudioService
import com.seldano.joggo.joggoaudio.JoggoAudioModule
import com.seldano.joggo.joggotimer.JoggoTimerModule
import io.branch.rnbranch.RNBranchModule
import net.singular.react_native.SingularBridgeModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The program's start (no test): launches the app under Robolectric as Android would, then plays
 * the JS side: it calls the registered native modules and prints each result and event.
 */
@RunWith(RobolectricTestRunner::class)
class JoggoStart {
    /**
     * Runs as a JUnit test so that Robolectric sets up the sandbox. The use block closes the
     * server even when a step throws.
     */
    @Test
    fun start() = ClipServer().use { server ->
        val js = JsSide()
        js.onEvent = { name, data -> println("  event $name $data") }
        // launch must come before any use of activity or context, which are lateinit in JsSide.
        js.launch()
        val activity = js.activity.get()
        println("App started: SoLoader initialised ${SoLoader.isInitialized()}, splash theme ${activity.themeResId == R.style.SplashTheme}, " +
            "dark status bar content ${activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0}, Fabric ${DefaultNewArchitectureEntryPoint.getFabricEnabled()}")
        println("Registered native modules: ${js.context.nativeModules.map { it.name }}")
        println("Registered view managers: ${js.context.viewManagers.map { it.name }}")

        // Delivers a second intent to the running activity; the next line shows whether it reached
        // the Branch and Singular bridges.
        js.activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("joggo://workout/42")))
        println("Deep link handed to Branch ${RNBranchModule.newIntents.map { it.data }} and Singular ${SingularBridgeModule.newIntents.map { it.data }}")

        val audio = js.module<JoggoAudioModule>()
        // Holds two domains. %LOCALE% and %VOICE% are filled from metadataDependencies, so the
        // first intro clip is fetched as /en/anna/a.mp3, as AudioCacheTest checks.
        val payload = js.map(
            "metadataDependencies" to mapOf("locale" to "en", "voice" to "anna"),
            "requests" to listOf(
                mapOf("domain" to "intro", "dependencies" to mapOf("v" to "1"),
                    "unlocalizedUrls" to listOf(server.url("/%LOCALE%/%VOICE%/a.mp3"), server.url("/%LOCALE%/%VOICE%/b.mp3"))),
                mapOf("domain" to "run", "dependencies" to mapOf("v" to "1"),
                    "unlocalizedUrls" to listOf(server.url("/%LOCALE%/c.mp3")))
            )
        )
        println("requestDownload: ${js.call { audio.requestDownload(payload, it) }}")
        // Waits for the settled onCacheEvent, which marks the batch as done, before it lists the
        // downloaded files.
        js.idleUntil { "settled" in js.cacheEvents() }
        File(js.app.filesDir, "audio/files").walk().filter { it.isFile }.forEach {
            println("  downloaded ${it.relativeTo(js.app.filesDir)} (${it.length()} bytes)")
        }
        println("checkCacheIntegrity: ${js.call { audio.checkCacheIntegrity(it) }}")

        val channel = js.map("name" to "Workout", "description" to "Voice coaching", "title" to "Joggo", "text" to "Workout running")
        println("start: ${js.call { audio.start(channel, it) }}")
        // start only asks Android to start AudioService, and Robolectric records that intent
        // without running the service. The service is built from the intent by hand so that its
        // foreground notification can be read.
        val service = Robolectric.buildService(AudioService::class.java, shadowOf(js.app).peekNextStartedService()).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        println("  foreground notification: ${notification.extras.getString("android.title")} / ${notification.extras.getString("android.text")}")
        // play replaces the queue. The queue call below appends c.mp3 behind b.mp3 without
        // interrupting a.mp3.
        println("play: ${js.call { audio.play(js.array(server.url("/%LOCALE%/%VOICE%/a.mp3"), server.url("/%LOCALE%/%VOICE%/b.mp3")), it) }}")
        println("  playing ${js.nowPlaying()}")
        println("queue: ${js.call { audio.queue(js.array(server.url("/%LOCALE%/c.mp3")), it) }}")
        // Each shadow clip lasts CLIP_MS, so advancing that far completes a.mp3 and the completion
        // listener moves on to b.mp3.
        js.advance(JsSide.CLIP_MS.toLong())
        println("  playing ${js.nowPlaying()}")
        println("pause: ${js.call { audio.pause(it) }}")
        println("  playing ${js.nowPlaying()}")
        // Only true continues the paused clip; PlaybackTest shows that false leaves it paused.
        println("resume: ${js.call { audio.resume(true, it) }}")
        println("  playing ${js.nowPlaying()}")
        js.advance(JsSide.CLIP_MS.toLong())
        println("  playing ${js.nowPlaying()}")

        val timers = js.module<JoggoTimerModule>()
        // The advance below moves the clock 300 ms, so any tick this timer posts in that span runs
        // and reaches onEvent.
        println("registerTimer: ${js.call { timers.registerTimer(300f, false, it) }}")
        js.advance(300)
        // finish stops AudioService. PlaybackTest shows that it rejects when no service runs.
        println("finish: ${js.call { audio.finish(it) }}")
    }
}
