/*
 * Pairs mutable string dependencies with cached bits keyed by string.
 */
package com.seldano.joggo.joggoaudio.audiocache

data class MetadataDomain(
  var dependencies: HashMap<String, String>,
  val bits: HashMap<String, CachedBit>
  )
