/*
 * Holds an operation type plus the optional batch, domains and dependencies it uses.
 */
package com.seldano.joggo.joggoaudio.audiocache

import java.util.ArrayList

data class CacheOperation(val type: CacheOperationType, val batch: AudioDownloadRequestBatch? = null, val domains: ArrayList<String>? = null, val metadataDependencies: MetadataDependencies? = null)
