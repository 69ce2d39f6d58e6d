package com.seldano.joggo.joggoaudio.audiocache

/** The operations that AudioCacheManager queues and runs one at a time. */
enum class CacheOperationType {
    CHECK_INTEGRITY,
    CLEAR_CACHE,
    MAYBE_META_DEPENDENCIES_CHANGED,
    RETRY_FAILED,
    REMOVE_DOMAINS,
    DOWNLOAD_BATCHED
}
