package com.seldano.joggo

import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.ThemedReactContext
import com.seldano.joggo.joggoaudio.audiocache.CacheMetadataDatabase
import com.seldano.joggo.lockevents.LockedViewManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.liulishuo.okdownload.OkDownloadProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the parts around the app under Robolectric: Android's launcher (it starts MainActivity as
 * the manifest declares it, with OkDownload's provider, free disk space and media files known to
 * the MediaPlayer shadow) and React Native's JS side (it listens to emitted events and calls the
 * native modules that the app registered, with maps and arrays as JS sends them).
 */
class JsSide {
    data class Settled(val value: Any?, val error: String?) {
        override fun toString() = if (error != null) "rejected \"$error\"" else "resolved $value"
    }

    val app = RuntimeEnvironment.getApplication()
    val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
    var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }
    lateinit var activity: ActivityController<MainActivity>
    lateinit var context: ReactApplicationContext
    val players = CopyOnWriteArrayList<ShadowMediaPlayer>()

    fun launch(): JsSide {
        // The database singleton outlives an application in Robolectric's sandbox; each app gets its own.
        CacheMetadataDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        ShadowStatFs.registerStats(app.filesDir, 1 shl 20, 1 shl 20, 1 shl 20)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(CLIP_MS, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.windowFocusChanged(true)
        context = (app as MainApplication).reactNativeHost.currentReactContext
        context.registerJSModule(RCTDeviceEventEmitter::class.java, object : RCTDeviceEventEmitter {
            override fun emit(eventName: String, data: Any?) {
                val plain = (data as ReadableMap).toHashMap()
                events.add(eventName to plain)
                onEvent(eventName, plain)
            }
        })
        return this
    }

    /** Renders RCTLockedView in the root view, with props as JS sets them. */
    fun renderLockedView(shouldShow: Boolean = true): CoordinatorLayout {
        val manager = context.viewManagers.single() as LockedViewManager
        val view = manager.createViewInstance(ThemedReactContext(context, activity.get()))
        activity.get().reactDelegate.reactRootView.addView(view)
        manager.setSize(view, map("width" to 100.0, "height" to 200.0))
        manager.setShouldShow(view, shouldShow)
        return view
    }

    inline fun <reified T : NativeModule> module(): T = context.getNativeModule(T::class.java)!!

    fun call(method: (Promise) -> Unit): Settled {
        var settled: Settled? = null
        method(PromiseImpl { value, error -> settled = Settled(value, error) })
        idleUntil { settled != null }
        return settled!!
    }

    /** The name of the downloaded file that the app's player plays, if it plays. */
    fun nowPlaying(): String? {
        val player = players.lastOrNull()?.takeIf { it.isReallyPlaying } ?: return null
        return File(app.filesDir, "audio/files").walk().firstOrNull { DataSource.toDataSource(it.path) == player.dataSource }?.name
    }

    fun cacheEvents() = events.filter { it.first == "onCacheEvent" }.map { it.second["event"] }

    /**
     * Runs the main looper, where OkDownload's and the players' callbacks arrive, until done; with
     * runLooper false it only waits, so those callbacks stay queued.
     */
    fun idleUntil(timeoutMs: Long = 20_000, runLooper: Boolean = true, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            if (runLooper) shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return true
    }

    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun map(vararg entries: Pair<String, Any?>) = Arguments.makeNativeMap(mapOf(*entries))

    fun array(vararg items: Any?) = Arguments.makeNativeArray(listOf(*items))

    companion object {
        const val CLIP_MS = 1000

    }
}

/** Serves generated clips on 127.0.0.1; a path in missing answers 404. */
class ClipServer : AutoCloseable {
    val fetched = CopyOnWriteArrayList<String>()
    val missing = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = bytes(path)
            val code = if (path in missing) 404 else 200
            if (exchange.requestMethod == "HEAD") {
                exchange.responseHeaders.add("Content-Length", body.size.toString())
                exchange.sendResponseHeaders(code, -1)
            } else {
                if (code == 200) fetched.add(path)
                exchange.sendResponseHeaders(code, if (code == 200) body.size.toLong() else -1)
                if (code == 200) exchange.responseBody.write(body)
            }
            exchange.close()
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun bytes(path: String) = "clip $path ".repeat(64).toByteArray()

    override fun close() = server.stop(0)
}

/**
 * Android stops a started service by its component, whatever the intent's action; Robolectric
 * compares whole intents, so this hands it the started intent of that component.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class StopServiceByComponent : ShadowContextImpl() {
    @Implementation
    override fun stopService(name: Intent): Boolean = super.stopService(
        shadowOf(RuntimeEnvironment.getApplication()).allStartedServices.lastOrNull { it.component == name.component } ?: name
    )
}
