package com.seldano.joggo.joggoaudio.audiocache

/** What DownloadManager reports back about a batch of downloads. */
interface DownloadManagerListener {
    fun onDownload(bit: CachedBit)

    fun onFailure()

    fun onFinished()
}
