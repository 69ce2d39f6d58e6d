/*
 * Exposes audio playback and cache control to React Native JavaScript as a native module. Playback
 * calls go to an AudioQueue and an AudioController, and cache calls are wrapped in CacheOperation
 * objects handed to an AudioCacheManager. That same cache manager is also given to the queue. Each
 * bridge method launches its work on Dispatchers.IO inside runBlocking, so the calling bridge
 * thread waits until that work returns. start prepares the queue and starts the audio service, and
 * finish clears the queue and stops the service.
 */
package com.seldano.joggo.joggoaudio

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.seldano.joggo.joggoaudio.audiocache.AudioCacheManager
import com.seldano.joggo.joggoaudio.audiocache.AudioDownloadRequestBatch
import com.seldano.joggo.joggoaudio.audiocache.CacheOperation
import com.seldano.joggo.joggoaudio.audiocache.CacheOperationType
import com.seldano.joggo.joggoaudio.audiocache.MetadataDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import playback.AudioQueue
import app.audio.AudioController

class JoggoAudioModule(context: ReactApplicationContext) :
        ReactContextBaseJavaModule(context) {
    /**
     * JavaScript finds this module under the returned string in React Native's NativeModules.
     */
    override fun getName(): String {
        return "JoggoAudioModule"
    }
    
    private  val serviceManager = AudioController(context)

    private val cacheManager = AudioCacheManager(context);
    /**
     * The queue gets the same cache manager instance, so playback and the cache operations below
     * work on one shared cache.
     */
    private val queue = AudioQueue(context, cacheManager);


    @ReactMethod
    fun checkCacheIntegrity(promise: Promise) {
        // The promise resolves before the operation is even queued, so JavaScript learns nothing
        // about whether it succeeded, and an exception from addOperation never reaches the
        // promise.
        promise.resolve(null);
        // runBlocking does not return until its launched child finishes, so the bridge thread is
        // held for the whole addOperation call even though the work runs on the IO dispatcher.
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(CacheOperation(CacheOperationType.CHECK_INTEGRITY))
            }
        }
    }

    @ReactMethod
    fun clearCache(promise: Promise) {
        promise.resolve(null);
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(CacheOperation(CacheOperationType.CLEAR_CACHE))
            }
        }
    }

    @ReactMethod
    fun finish(promise: Promise) {
        Log.d("JoggoAudio", "Finishing")
        runBlocking {
            launch(Dispatchers.IO) {
                queue.clear()
                // stopAudio is passed the same promise that is resolved on the next line.
                serviceManager.stopAudio(promise)
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun maybeMetadataDependenciesChanged(payload: ReadableMap, promise: Promise) {
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(
                    CacheOperation(
                        CacheOperationType.MAYBE_META_DEPENDENCIES_CHANGED,
                        metadataDependencies = MetadataDependencies(payload)
                    )
                )
                // Here, unlike checkCacheIntegrity, the promise resolves only after addOperation
                // has returned.
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun pause(promise: Promise) {
        Log.d("JoggoAudio", "Pausing")
        runBlocking {
            // withContext is used instead of launch, but the caller still waits for queue.pause to
            // finish before returning.
            withContext(Dispatchers.IO) {
                queue.pause()

                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun play(urls: ReadableArray, promise: Promise) {
        Log.d("JoggoAudio", "Playing")
        runBlocking {
            launch(Dispatchers.IO) {
                queue.enqueue(toStringList(urls), true);
                // play calls startPlayback whatever enqueue returns, while the queue method below
                // starts playback only when enqueue reports true.
                queue.startPlayback()
               promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun queue(urls: ReadableArray, promise: Promise) {
        Log.d("JoggoAudio", "Queueing urls " + urls);
        runBlocking {
            launch(Dispatchers.IO) {
                // Playback starts only when enqueue returns true, and the promise resolves in
                // either case.
                if (queue.enqueue(toStringList(urls), false)) {
                    queue.startPlayback()
                }
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun removeDomains(domains: ReadableArray, promise: Promise) {
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(
                    CacheOperation(
                        CacheOperationType.REMOVE_DOMAINS,
                        domains = toStringList(domains)
                    )
                )
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun requestDownload(payload: ReadableMap, promise: Promise) {
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(
                    CacheOperation(
                        CacheOperationType.DOWNLOAD_BATCHED,
                        batch = AudioDownloadRequestBatch(payload)
                    )
                )
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun resume(shouldResume: Boolean, promise: Promise) {
        Log.d("JoggoAudio", "Resuming " + shouldResume);
        runBlocking {
            launch(Dispatchers.IO) {
                queue.resume(shouldResume)
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    fun retryFailedDownloads(promise: Promise) {
        // As in clearCache, the promise resolves before the retry operation is queued.
        promise.resolve(null);
        runBlocking {
            launch(Dispatchers.IO) {
                cacheManager.addOperation(
                    CacheOperation(
                        CacheOperationType.RETRY_FAILED
                    )
                )
            }
        }
    }

    @ReactMethod
    fun start(payload: ReadableMap?, promise: Promise) {
        runBlocking {
            launch(Dispatchers.IO) {
             
                queue.prepare()
                // payload may be null here, and startAudio also receives the promise that is
                // resolved just after it.
                serviceManager.startAudio(payload, promise)
                Log.d("JoggoAudio", "Started module")
                promise.resolve(null);

            }
        }
    }

    companion object {
        const val ERROR_DOMAIN: String  = "JoggoAudio"
        /**
         * Keeps only String elements, in order, and drops numbers, nulls, maps and arrays. For
         * example ["a", 1, null, "b"] becomes ["a", "b"], and a null array gives an empty list.
         */
        fun toStringList(array: ReadableArray?): ArrayList<String> {
            val list = ArrayList<String>()
            if (array != null) {
                for (i in 0 until array.size()) {
                    if (array.getType(i) === ReadableType.String) {
                        list.add(array.getString(i))
                    }
                }
            }
            return list
        }

        fun toHashMap(map: ReadableMap?): HashMap<String, Any> {
            // A null map gives a new empty HashMap rather than null.
            return map?.toHashMap() ?: HashMap()
        }
    }
}
