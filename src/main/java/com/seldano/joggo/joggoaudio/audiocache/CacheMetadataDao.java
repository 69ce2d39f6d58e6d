/*
 * Room access to the cache_metadata table. loadMetadata reads one row and gives null when the
 * table is empty; flushMetadata replaces any row with the same id.
 */
package com.seldano.joggo.joggoaudio.audiocache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface CacheMetadataDao {
    @Query("SELECT * FROM cache_metadata LIMIT 1")
    CacheMetadata loadMetadata();
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void flushMetadata(CacheMetadata cacheMetadata);
}
