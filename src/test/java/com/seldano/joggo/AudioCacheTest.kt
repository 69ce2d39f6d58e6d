/*
 * Tests the audio cache end to end. JoggoAudioModule calls go through JsSide and the clips come
 * from a local ClipServer. Results are read from the files under audio/files, the server's fetched
 * list and the onCacheEvent events. Every test gets a fresh app and server, and the server is
 * stopped after each one. Most tests first download one batch with settle and then change one
 * thing: a repeated or changed batch, a file already on disk, playback during the download,
 * integrity, clearing, new metadata dependencies, removing domains or retrying a failure.
 */
package com.seldano.joggo

import com.seldano.joggo.joggoaudio.JoggoAudioModule
import com.seldano.joggo.joggoaudio.audiocache.AudioCacheManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioCacheTest {
    private val server = ClipServer()
    private val js = JsSide().launch()
    private val audio = js.module<JoggoAudioModule>()
    private val files = File(js.app.filesDir, "audio/files")

    @After
    fun close() = server.close()

    /**
     * Builds the requestDownload map. With the defaults, intro resolves to /en/anna/a.mp3 and
     * /en/anna/b.mp3, and run resolves to /en/c.mp3. introVersion changes only intro's
     * dependencies. withRun=false turns the run entry into null, which listOfNotNull then drops.
     */
    private fun payload(locale: String = "en", introVersion: String = "1", withRun: Boolean = true) = js.map(
        "metadataDependencies" to mapOf("locale" to locale, "voice" to "anna"),
        "requests" to listOfNotNull(
            mapOf("domain" to "intro", "dependencies" to mapOf("v" to introVersion),
                "unlocalizedUrls" to listOf(server.url("/%LOCALE%/%VOICE%/a.mp3"), server.url("/%LOCALE%/%VOICE%/b.mp3"))),
            mapOf("domain" to "run", "dependencies" to mapOf("v" to "1"), "unlocalizedUrls" to listOf(server.url("/%LOCALE%/c.mp3")))
                .takeIf { withRun }
        )
    )

    /** Runs a cache call and waits for the number of "settled" events to grow by one. */
    private fun settle(call: (com.facebook.react.bridge.Promise) -> Unit) {
        // Counts the settled events instead of checking that one exists, so settle still works
        // after earlier batches have already emitted settled.
        val before = js.cacheEvents().count { it == "settled" }
        js.call(call)
        assertTrue(js.idleUntil { js.cacheEvents().count { it == "settled" } > before })
    }

    /**
     * Takes the last onCacheEvent as the answer: empty, settled or partial. Passing a new module
     * checks what is read back from the database rather than held in memory.
     */
    private fun integrity(module: JoggoAudioModule = audio): Any? {
        js.call { module.checkCacheIntegrity(it) }
        return js.cacheEvents().last()
    }

    @Test
    fun `requestDownload fetches each localized clip into its domain folder`() {
        settle { audio.requestDownload(payload(), it) }
        assertEquals(setOf("/en/anna/a.mp3", "/en/anna/b.mp3", "/en/c.mp3"), server.fetched.toSet())
        assertArrayEquals(server.bytes("/en/anna/a.mp3"), File(files, "intro/a.mp3").readBytes())
        assertArrayEquals(server.bytes("/en/c.mp3"), File(files, "run/c.mp3").readBytes())
        assertEquals(listOf("downloading", "settled"), js.cacheEvents())
    }

    @Test
    fun `the same batch fetches nothing and a domain with new dependencies is fetched again`() {
        settle { audio.requestDownload(payload(), it) }
        server.fetched.clear()
        // Not wrapped in settle, because the check is only that no request reaches the server.
        js.call { audio.requestDownload(payload(), it) }
        assertEquals(listOf<String>(), server.fetched)
        // Only intro's dependencies change, so only its two clips are fetched again, and run/c.mp3
        // stays in place.
        settle { audio.requestDownload(payload(introVersion = "2"), it) }
        assertEquals(setOf("/en/anna/a.mp3", "/en/anna/b.mp3"), server.fetched.toSet())
        assertTrue(File(files, "intro/a.mp3").exists() && File(files, "run/c.mp3").exists())
    }

    @Test
    fun `a clip already in its domain folder is kept and not fetched again`() {
        settle { audio.requestDownload(payload(withRun = false), it) }
        // Writes the exact bytes the server would send into run's folder before run is ever
        // requested. The batch then finds the file and fetches nothing.
        File(files, "run").mkdirs()
        File(files, "run/c.mp3").writeBytes(server.bytes("/en/c.mp3"))
        server.fetched.clear()
        settle { audio.requestDownload(payload(), it) }
        assertEquals(listOf<String>(), server.fetched)
        assertEquals("settled", integrity())
    }

    @Test
    fun `playing during the first download keeps the clips being downloaded`() {
        js.call { audio.requestDownload(payload(), it) }
        // The clip is on disk, but the download has not reported its end yet.
        val clip = File(files, "run/c.mp3")
        // runLooper=false keeps OkDownload's callbacks queued. The file is therefore complete on
        // disk, but the cache has not yet heard that the download ended when play is called.
        assertTrue(js.idleUntil(runLooper = false) { clip.exists() && clip.readBytes().contentEquals(server.bytes("/en/c.mp3")) })
        js.call { audio.play(js.array(server.url("/%LOCALE%/c.mp3")), it) }
        // Now the looper runs and the download reports its end. The clip must survive having been
        // played in the meantime.
        assertTrue(js.idleUntil { "settled" in js.cacheEvents() })
        assertTrue(clip.exists())
        assertEquals("settled", integrity())
    }

    @Test
    fun `checkCacheIntegrity says empty, settled from the database, and partial when a file is gone`() {
        assertEquals("empty", integrity())
        settle { audio.requestDownload(payload(), it) }
        // A new JoggoAudioModule answers from the stored metadata. Deleting one file afterwards
        // turns settled into partial.
        assertEquals("settled", integrity(JoggoAudioModule(js.context)))
        File(files, "intro/b.mp3").delete()
        assertEquals("partial", integrity(JoggoAudioModule(js.context)))
    }

    @Test
    fun `clearCache removes the files and the metadata`() {
        settle { audio.requestDownload(payload(), it) }
        js.call { audio.clearCache(it) }
        // clearCache resets the status to unknown. After that the folder is gone and the integrity
        // check reports empty.
        assertEquals("unknown", js.cacheEvents().last())
        assertFalse(files.exists())
        assertEquals("empty", integrity())
    }

    @Test
    fun `new metadata dependencies fetch every known domain again, the same ones fetch nothing`() {
        settle { audio.requestDownload(payload(), it) }
        server.fetched.clear()
        // These are the same values as the batch's metadataDependencies, so nothing is fetched.
        // Changing locale to de then refetches all three clips from /de paths into the same domain
        // folders.
        js.call { audio.maybeMetadataDependenciesChanged(js.map("locale" to "en", "voice" to "anna"), it) }
        assertEquals(listOf<String>(), server.fetched)
        settle { audio.maybeMetadataDependenciesChanged(js.map("locale" to "de", "voice" to "anna"), it) }
        assertEquals(setOf("/de/anna/a.mp3", "/de/anna/b.mp3", "/de/c.mp3"), server.fetched.toSet())
        assertArrayEquals(server.bytes("/de/c.mp3"), File(files, "run/c.mp3").readBytes())
    }

    @Test
    fun `removeDomains drops the domains' folders and metadata`() {
        settle { audio.requestDownload(payload(), it) }
        // Only run is named as a domain, alongside the 3.0. The assertions show that only run's
        // folder and metadata go, while intro remains.
        js.call { audio.removeDomains(js.array("run", 3.0), it) }
        assertFalse(File(files, "run").exists())
        assertTrue(File(files, "intro/a.mp3").exists())
        assertEquals(setOf("intro"), AudioCacheManager(js.context).getMetadata()!!.domains.keys)
    }

    @Test
    fun `a failed clip stays failed until retryFailedDownloads fetches it`() {
        // A path in missing answers 404, so c.mp3 fails and integrity reports partial. Once
        // missing is cleared, retryFailedDownloads fetches the clip and integrity becomes settled.
        server.missing.add("/en/c.mp3")
        settle { audio.requestDownload(payload(), it) }
        assertEquals("partial", integrity())
        server.missing.clear()
        settle { audio.retryFailedDownloads(it) }
        assertArrayEquals(server.bytes("/en/c.mp3"), File(files, "run/c.mp3").readBytes())
        assertEquals("settled", integrity())
    }
}
