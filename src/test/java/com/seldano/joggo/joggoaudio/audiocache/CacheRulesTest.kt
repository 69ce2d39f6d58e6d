/*
 * Tests the rules of the audio cache metadata: domain validation, invalidation into download
 * requests, filtering out known URLs, file integrity checks, parsing a request batch from a JS
 * map, and path access. Each fixture builds CacheMetadata over the locale en and voice anna, and
 * gives every domain the dependencies v=1 with its bits keyed by their unlocalized URL. These
 * plain checks run without a test runner.
 */
package com.seldano.joggo.joggoaudio.audiocache

import com.facebook.react.bridge.Arguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class CacheRulesTest {
    private val deps = MetadataDependencies("en", "anna")

    /**
     * Bits sharing an unlocalized URL within one domain collapse to the last one.
     */
    private fun metadata(vararg domains: Pair<String, List<CachedBit>>) = CacheMetadata(deps).apply {
        for ((name, bits) in domains) {
            this.domains[name] = MetadataDomain(hashMapOf("v" to "1"), HashMap(bits.associateBy { it.unlocalizedUrl }))
        }
    }

    /**
     * The same string serves as both URL arguments, so lookups by URL and by key agree.
     */
    private fun bit(url: String, domain: String, status: CacheStatus = CacheStatus.SUCCESSFUL, path: String? = null) =
        CachedBit(url, status, url, path, domain)

    @Test
    fun `validateDomains reports and empties only known domains whose dependencies changed`() {
        val metadata = metadata("a" to listOf(bit("u1", "a")), "same" to listOf(bit("u2", "same")))
        // Domain a moves from v=1 to v=2, same is unchanged and new was unknown; only a is
        // reported, yet new is still added as an empty domain.
        val changed = metadata.validateDomains(hashMapOf("a" to hashMapOf("v" to "2"), "same" to hashMapOf("v" to "1"), "new" to hashMapOf()))
        assertEquals(listOf("a"), changed)
        assertEquals(hashMapOf("v" to "2"), metadata.domains["a"]!!.dependencies)
        assertTrue(metadata.domains["a"]!!.bits.isEmpty())
        assertEquals(1, metadata.domains["same"]!!.bits.size)
        assertTrue(metadata.domains["new"]!!.bits.isEmpty())
    }

    @Test
    fun `invalidate turns domains into requests and empties the cache, keeping dependencies for null`() {
        val metadata = metadata("a" to listOf(bit("u1", "a"), bit("u2", "a")))
        // Null keeps the current dependencies, which are checked by identity below; each domain
        // becomes one request carrying its URLs and dependencies.
        val requests = metadata.invalidate(null)
        assertEquals("a", requests.single().domain)
        assertEquals(setOf("u1", "u2"), requests.single().unlocalizedUrls.toSet())
        assertEquals(hashMapOf("v" to "1"), requests.single().dependencies)
        assertTrue(metadata.domains.isEmpty())
        assertSame(deps, metadata.dependencies)
        // A non-null argument replaces the dependencies.
        metadata.invalidate(MetadataDependencies("de", "anna"))
        assertEquals("de", metadata.dependencies.locale)
    }

    @Test
    fun `filterUnique keeps only the URLs that keysByDomains does not know`() {
        val metadata = metadata("a" to listOf(bit("u1", "a")), "empty" to listOf())
        val batch = AudioDownloadRequestBatch(deps, arrayListOf(
            AudioDownloadRequest("a", hashMapOf(), arrayListOf("u1", "u3")),
            AudioDownloadRequest("b", hashMapOf(), arrayListOf("u4"))
        ))
        // Domains without bits still appear, with an empty list.
        assertEquals(mapOf("a" to listOf("u1"), "empty" to listOf()), metadata.keysByDomains)
        // u1 is known under a and is dropped; domain b is unknown, so u4 stays.
        assertEquals(listOf(listOf("u3"), listOf("u4")), batch.filterUnique(metadata.keysByDomains).map { it.unlocalizedUrls })
    }

    @Test
    fun `checkFilesIntegrity is partial when a bit failed, has no path or lost its file`() {
        // A real temporary file, so the path exists on disk.
        val file = File.createTempFile("clip", ".mp3").apply { deleteOnExit() }
        assertEquals(CacheEvent.SETTLED, metadata().checkFilesIntegrity())
        assertEquals(CacheEvent.SETTLED, metadata("a" to listOf(bit("u1", "a", path = file.path))).checkFilesIntegrity())
        // A failed bit counts as partial even when its file exists.
        assertEquals(CacheEvent.PARTIAL, metadata("a" to listOf(bit("u1", "a", CacheStatus.FAILED, file.path))).checkFilesIntegrity())
        // A bit without a path is partial.
        assertEquals(CacheEvent.PARTIAL, metadata("a" to listOf(bit("u1", "a"))).checkFilesIntegrity())
        val lost = metadata("a" to listOf(bit("u1", "a", path = file.path + ".gone")))
        assertEquals(CacheEvent.PARTIAL, lost.checkFilesIntegrity())
        // The missing file also resets the bit's status to UNKNOWN and lists it among the failed
        // bits.
        assertEquals(CacheStatus.UNKNOWN, lost.allFailedBits.single().status)
    }

    @Test
    fun `a batch from JS falls back to en and hillary, skips non-map requests and non-string URLs`() {
        // The string request, the 1.0 and the null URL are skipped; a missing locale and voice
        // fall back to en and hillary.
        val batch = AudioDownloadRequestBatch(Arguments.makeNativeMap(mapOf(
            "requests" to listOf("not a map", mapOf("unlocalizedUrls" to listOf("%LOCALE%/%VOICE%/x.mp3", 1.0, null)))
        )))
        assertEquals(MetadataDependencies("en", "hillary"), batch.metadataDependencies)
        val request = batch.requests.single()
        assertEquals("", request.domain)
        assertEquals(hashMapOf<String, String>(), request.dependencies)
        // The %LOCALE% and %VOICE% placeholders are filled from the batch dependencies.
        assertEquals("en/hillary/x.mp3", request.buildBits(batch.metadataDependencies).single().url)
    }

    @Test
    fun `a bit gives its path only when it was downloaded`() {
        // Only a SUCCESSFUL bit gives its path; a failed one gives null even when it has a path.
        assertEquals("/p", bit("u", "a", CacheStatus.SUCCESSFUL, "/p").getPathIf())
        assertNull(bit("u", "a", CacheStatus.FAILED, "/p").getPathIf())
    }
}
