/*
 * Represents one cacheable audio file as a Room row keyed by unlocalized URL and domain. The
 * resolved URL and the local path are kept only in memory.
 */
package com.seldano.joggo.joggoaudio.audiocache

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

@Entity(
    tableName = "bit_metadata",
    primaryKeys = ["unlocalized_url", "domain"],
    indices = [Index(value = ["domain"])]
)
data class CachedBit(
    @ColumnInfo(name = "unlocalized_url") var unlocalizedUrl: String,
    var status: CacheStatus = CacheStatus.UNKNOWN,
    @Ignore var url: String,
    @Ignore var path: String?,
    @NonNull var domain: String
) {
    /**
     * Fills the in-memory url with an empty string and path with null, so getPathIf returns null
     * until path is set.
     */
    constructor(unlocalizedUrl: String, status: CacheStatus, domain: String) : this(unlocalizedUrl, status, "", null, domain)

    fun getPathIf(): String? {
        return if (status == CacheStatus.SUCCESSFUL) path else null
    }

    companion object {
        operator fun invoke(
            unlocalizedUrl: String,
            domain: String,
            metadataDependencies: MetadataDependencies
        ): CachedBit {
            val locale = metadataDependencies.locale
            val voice = metadataDependencies.voice
            // Placeholders are replaced case-sensitively. For example, "a/%LOCALE%/%VOICE%.mp3"
            // with locale "de" and voice "f1" becomes "a/de/f1.mp3".
            val url = unlocalizedUrl
                .replace(LOCALE_PLACEHOLDER, locale, false)
                .replace(VOICE_PLACEHOLDER, voice, false)

            return CachedBit(
                unlocalizedUrl = unlocalizedUrl,
                status = CacheStatus.UNKNOWN,
                url = url,
                path = null,
                domain = domain
            )
        }

        private const val LOCALE_PLACEHOLDER = "%LOCALE%"
        private const val VOICE_PLACEHOLDER = "%VOICE%"
    }
}
