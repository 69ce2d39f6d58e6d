package com.seldano.joggo.joggoaudio.audiocache;

/**
 * Storage boundary for the cache metadata. It loads the whole object and flushes the whole object.
 */
public interface CacheMetadataDao {
    CacheMetadata loadMetadata();
    void flushMetadata(CacheMetadata cacheMetadata);
}
