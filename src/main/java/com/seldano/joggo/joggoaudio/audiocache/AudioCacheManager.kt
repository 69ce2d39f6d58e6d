/*
 * Keeps a database-backed cache of downloaded audio bits in step with requests from the JavaScript
 * side, running one cache operation at a time. Callers enqueue work with addOperation,
 * performOperation dispatches the head of the queue, and each handler marks the manager busy and
 * ends either by calling releaseManager or by starting a download whose onFinished callback calls
 * it. DownloadManager callbacks record each finished bit in the in-memory CacheMetadata, and on
 * completion the metadata is persisted, SETTLED is emitted and the next operation starts. Database
 * reads and writes run on the IO dispatcher while the calling thread blocks, and state changes
 * reach JavaScript as onCacheEvent events.
 */
package com.seldano.joggo.joggoaudio.audiocache

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AudioCacheManager(val context: ReactContext) : DownloadManagerListener {
    private val downloadManager: DownloadManager = DownloadManager(context)
    private var cacheMetadata: CacheMetadata? = null

    /**
     * True from the moment a handler starts until releaseManager runs; while set, addOperation
     * only queues and leaves starting to the running chain.
     */
    private var isManagerBusy = false
    /**
     * FIFO of pending operations; performOperation removes from the front.
     */
    private val operationQueue = ArrayList<CacheOperation>()

    init {
        // Registers this object before any download can start, so onDownload, onFailure and
        // onFinished reach this manager.
        this.downloadManager.listener = this
    }

    companion object {
        const val CACHE_EVENT = "onCacheEvent"
        /**
         * Root cache folder for all bits; deleting it wipes every domain's files at once.
         */
        const val BITS_PATH = "audio/files/"
    }

    @Synchronized
    private fun requestDownloadBatched(batch: AudioDownloadRequestBatch?) {
        isManagerBusy = true
        if (batch == null) {
            releaseManager()
            return
        }
        // Replaces the in-memory metadata with the persisted copy, or creates one from the batch's
        // dependencies if neither exists, so a first run takes the same-dependencies branch.
        refreshMetadata(batch.metadataDependencies)

        val metaDependencies: MetadataDependencies? = cacheMetadata?.dependencies
        val hasTheSameDependencies: Boolean = metaDependencies != null && metaDependencies.equals(batch.metadataDependencies)

        if (hasTheSameDependencies) {
            // Each request's domain is mapped to its dependencies, and the folders of whatever
            // domains validateDomains returns are deleted.
            cacheMetadata?.validateDomains(HashMap(batch.requests.associate { it.domain to it.dependencies }))?.let {
                if (it.isNotEmpty()) {
                    clearDomainsFolders(it)
                }
            }

            val keysByDomains = cacheMetadata?.keysByDomains

            if (cacheMetadata == null || keysByDomains == null) {
                releaseManager()
            } else {
                Log.d("JoggoAudio", "Downloading from new domains")
                // Only the requests left by filterUnique against the keys already held per domain
                // are downloaded.
                val requests: ArrayList<AudioDownloadRequest> = batch.filterUnique(keysByDomains)
                downloadForRequests(requests, batch.metadataDependencies)
            }
        } else {
            Log.d("JoggoAudio", "Downloading from new dependencies")
            // With changed dependencies every file is deleted and the old requests come back from
            // the metadata; old requests for a domain the batch also names are dropped and the
            // batch's are appended, so old A, B plus batch B', C gives A, B', C.
            val oldRequests: ArrayList<AudioDownloadRequest> = invalidate(batch.metadataDependencies) ?: arrayListOf()
            oldRequests.removeAll { x -> batch.requests.any { y -> y.domain == x.domain } }
            val requests: ArrayList<AudioDownloadRequest> = oldRequests.apply { addAll(batch.requests) }
            cacheMetadata?.validateDomains(HashMap(requests.associate { it.domain to it.dependencies }))
            downloadForRequests(requests, batch.metadataDependencies)
        }
    }

    /**
     * Files are deleted before the metadata is reset and persisted; returns null when there is no
     * in-memory metadata.
     */
    private fun invalidate(newDependencies: MetadataDependencies? = null): ArrayList<AudioDownloadRequest>? {
        Log.d("JoggoAudio", "invalidating")
        DownloadManager.deleteFolderInCache(context, BITS_PATH)
        val metaRequests = cacheMetadata?.invalidate(newDependencies)
        flushMetadata()
        return metaRequests
    }

    @Synchronized
    private fun maybeMetadataDependenciesChanged(dependencies: MetadataDependencies?) {
        isManagerBusy = true
        if (dependencies == null) {
            releaseManager()
            return
        }
        refreshMetadata(dependencies)
        val hasTheSameDependencies = cacheMetadata?.dependencies != null && cacheMetadata?.dependencies!!.equals(dependencies)
        // Equal dependencies leave the cache as is; otherwise everything is wiped and the requests
        // held by the old metadata are downloaded again under the new dependencies.
        if (hasTheSameDependencies) {
            // Dependencies did not change, moving on to the next operation
            releaseManager()
        } else {
            Log.d("JoggoAudio", "Changed dependencies")
            val requests: ArrayList<AudioDownloadRequest>? = invalidate(dependencies)
            if (requests != null) {
                cacheMetadata?.validateDomains(HashMap(requests.associate { it.domain to it.dependencies }))
                downloadForRequests(requests, dependencies)
            } else {
                releaseManager()
            }
        }
    }

    private fun sendCacheEvent(event: CacheEvent, payload: HashMap<String, Any> = HashMap()) {
        // Without a catalyst instance the event is dropped without a log entry.
        if (context.hasCatalystInstance()) {
            Log.d("JoggoAudio", "Sending cache event $event")
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(CACHE_EVENT, Arguments.createMap().apply {
                putString("event", event.toString())
                putMap("payload", Arguments.makeNativeMap(payload))
            })
        }
    }

    @Synchronized
    private fun downloadForRequests(validRequests: List<AudioDownloadRequest>, dependencies: MetadataDependencies) {
        if (validRequests.isEmpty()) {
            releaseManager()
        } else {
            // Each request expands into its bits for the given dependencies, and all of them are
            // downloaded together.
            val bits = validRequests.flatMap { it.buildBits(dependencies) }
            downloadForBits(bits)
        }
    }

    @Synchronized
    private fun downloadForBits(bits: List<CachedBit>) {
        if (bits.isEmpty()) {
            releaseManager()
        } else {
            sendCacheEvent(CacheEvent.DOWNLOADING)
            // Duplicate domains collapse, so DownloadManager gets each domain once however many
            // bits it has.
            val domains = bits.map { it.domain }.toSet()
            downloadManager.downloadUrls(bits, domains)
        }
    }

    @Synchronized
    private fun checkCacheIntegrity() {
        isManagerBusy = true
        val restoredMetadata: CacheMetadata? = loadMetadata()
        // Loading with the default clearIfEmpty also deletes all bits here when nothing is stored.
        if (restoredMetadata == null || restoredMetadata.domains.isEmpty()) {
            sendCacheEvent(CacheEvent.EMPTY)
            releaseManager()
        } else {
            // The integrity result becomes the event sent, and the restored metadata replaces the
            // in-memory copy.
            val event = restoredMetadata.checkFilesIntegrity()
            sendCacheEvent(event)
            cacheMetadata = restoredMetadata
            releaseManager()
        }
    }

    @Synchronized
    private fun retryFailedDownloads() {
        isManagerBusy = true
        if (cacheMetadata == null) {
            cacheMetadata = loadMetadata()
        }
        // The in-memory copy is preferred; the database is only read when none is held.
        val bits = cacheMetadata?.allFailedBits
        if (cacheMetadata == null || bits == null) {
            // no metadata restored, moving on to the next operation
            releaseManager()
        } else if (bits.isEmpty()) {
            // metadata has no remaining failed downloads
            flushMetadata()
            releaseManager()
        } else {
            downloadForBits(bits)
        }
    }

    @Synchronized
    private fun clearCache() {
        isManagerBusy = true
        // Called without dependencies, so the metadata is reset but no requests are downloaded
        // again.
        invalidate()
        sendCacheEvent(CacheEvent.UNKNOWN)
        releaseManager()
    }

    private fun refreshMetadata(dependencies: MetadataDependencies): Boolean {
        val restoredMetadata: CacheMetadata? = loadMetadata()
        val hasMetadata = restoredMetadata != null
        // A persisted copy wins over the in-memory one; if none exists, an in-memory copy is kept
        // as it is.
        if (hasMetadata) {
            cacheMetadata = restoredMetadata
        } else {
            createMetadata(dependencies)
        }
        return hasMetadata
    }

    /**
     * Blocks the calling thread until the database read finishes. Unless clearIfEmpty is false,
     * empty metadata also deletes all downloaded bits, so files never outlive their metadata.
     */
    private fun loadMetadata(clearIfEmpty: Boolean = true): CacheMetadata? = runBlocking {
        withContext(Dispatchers.IO) {
            return@withContext try {
                // runs on background thread
                val restoredMetadata = CacheMetadataDatabase.getInstance(context)?.dao?.loadMetadata()
                if (clearIfEmpty && (restoredMetadata == null || restoredMetadata.domains.isEmpty())) {
                    // No metadata or empty, let's clear the downloads
                    DownloadManager.deleteFolderInCache(context, BITS_PATH)
                }
                restoredMetadata
            } catch (e: Exception) {
                Log.d("JoggoAudio", "Failed to load metadata $e")
                null
            }
        }
    }

    @Synchronized
    private fun flushMetadata() {
        try {
            // runBlocking waits for the launched child, so the write has finished before this
            // returns; a failure is logged and dropped.
            runBlocking {
                withContext(Dispatchers.IO) {
                    launch {
                        // runs on background thread
                        cacheMetadata?.let {
                            CacheMetadataDatabase.getInstance(context)?.dao?.flushMetadata(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("JoggoAudio", "Failed to flush metadata: $e")
        }
    }

    private fun createMetadata(dependencies: MetadataDependencies): CacheMetadata? {
        if (cacheMetadata == null) {
            cacheMetadata = CacheMetadata(dependencies)
        }
        return cacheMetadata
    }

    fun getMetadata(): CacheMetadata? {
        // Persisted metadata takes precedence over the in-memory copy. Reading it deletes no files,
        // as a download may be running.
        return loadMetadata(clearIfEmpty = false) ?: cacheMetadata
    }

    @Synchronized
    fun addOperation(operation: CacheOperation) {
        operationQueue.add(operation)
        // Only the first item added to an idle manager starts processing; later items wait for
        // releaseManager.
        if (operationQueue.size == 1 && !isManagerBusy) {
            performOperation()
        }
    }

    // Takes the next queued operation and runs it
    private fun performOperation() {
        if (operationQueue.size == 0) {
            return
        }
        val operation: CacheOperation? = operationQueue.removeFirstOrNull()
        operation?.let {
            when (it.type) {
                CacheOperationType.CHECK_INTEGRITY -> checkCacheIntegrity()
                CacheOperationType.CLEAR_CACHE -> clearCache()
                CacheOperationType.MAYBE_META_DEPENDENCIES_CHANGED -> maybeMetadataDependenciesChanged(it.metadataDependencies)
                CacheOperationType.RETRY_FAILED -> retryFailedDownloads()
                CacheOperationType.REMOVE_DOMAINS -> removeDomains(it.domains)
                CacheOperationType.DOWNLOAD_BATCHED -> requestDownloadBatched(it.batch)
            }
        }
    }

    private fun releaseManager() {
        // The flag is cleared before the next operation starts, so the next handler can set it
        // again.
        isManagerBusy = false
        performOperation()
    }

    override fun onDownload(bit: CachedBit) {
        Log.d("JoggoAudio", "updating bit in metadata $bit")
        // Only the in-memory copy changes here; it is persisted once in onFinished.
        cacheMetadata?.updateBitInDomain(bit)
    }

    override fun onFailure() {
        // A failure does not release the queue; the next operation waits for onFinished.
        sendCacheEvent(CacheEvent.ERROR)
    }

    override fun onFinished() {
        // Metadata is persisted before SETTLED is sent, so a listener reading it afterwards sees
        // the finished bits.
        flushMetadata()
        sendCacheEvent(CacheEvent.SETTLED)
        releaseManager()
    }

    @Synchronized
    fun removeDomains(domains: List<String>?) {
        isManagerBusy = true
        if (domains == null) {
            releaseManager()
        } else {
            if (cacheMetadata == null) {
                cacheMetadata = loadMetadata()
            }
            // Only domains for which invalidateDomain returns a value lose their folders, and the
            // metadata is saved before the files are deleted.
            val removedDomains = domains.mapNotNull { domain -> cacheMetadata?.invalidateDomain(domain) }
            if (removedDomains.isNotEmpty()) {
                flushMetadata()
                clearDomainsFolders(removedDomains)
            }
            releaseManager()
        }
    }

    private fun clearDomainsFolders(domains: List<String>) {
        // Deletes each domain's own folder under the cache, leaving other domains' files in place.
        domains.forEach { domain -> DownloadManager.deleteFolderInCache(context, DownloadManager.getDomainFolderPath(domain)) }
    }
}
