/*
 * Cache states reported to callers. Each constant's toString returns its lowercase name, such as
 * "settled" or "partial".
 */
package com.seldano.joggo.joggoaudio.audiocache;

public enum CacheEvent {
    UNKNOWN("unknown"),
    ERROR("error"),
    SETTLED("settled"),
    PARTIAL("partial"),
    DOWNLOADING("downloading"),
    EMPTY("empty");

    private final String event;

    CacheEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return this.event;
    }
}
