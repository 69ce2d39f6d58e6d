/*
 * Provides one shared Room database, "audio_cache", holding the CachedBit and CacheMetadata
 * tables.
 */
package com.seldano.joggo.joggoaudio.audiocache

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [CachedBit::class, CacheMetadata::class], version = 2)
@TypeConverters(CacheMetadataConverters::class)
abstract class CacheMetadataDatabase : RoomDatabase() {
    abstract val dao: CacheMetadataDao

    companion object {
        @Volatile
        private var instance: CacheMetadataDatabase? = null

        /**
         * The volatile check skips the lock once the database is built. The second check inside
         * the lock stops two threads from building separate databases.
         */
        fun getInstance(context: Context): CacheMetadataDatabase? {
            if (instance == null) {
                synchronized(CacheMetadataDatabase::class.java) {
                    // When the version changes, the tables are dropped rather than migrated, so
                    // cached metadata is lost.
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext,
                        CacheMetadataDatabase::class.java,
                        "audio_cache"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
            return instance
        }
    }
}
