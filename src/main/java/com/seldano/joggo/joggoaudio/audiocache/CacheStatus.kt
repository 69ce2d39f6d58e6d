/*
 * Status of a cached bit; the JSON column stores it by its name.
 */
package com.seldano.joggo.joggoaudio.audiocache

enum class CacheStatus {
    UNKNOWN,
    SUCCESSFUL,
    FAILED
}
