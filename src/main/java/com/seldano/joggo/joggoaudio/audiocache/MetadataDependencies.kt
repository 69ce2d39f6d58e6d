/*
 * Holds a locale and voice read from a React map, with "en" and "hillary" as defaults.
 */
package com.seldano.joggo.joggoaudio.audiocache

import com.facebook.react.bridge.ReadableMap

data class MetadataDependencies(
  val locale: String,
  val voice: String
) {

  constructor(deps: ReadableMap?) : this(
    deps?.getString("locale") ?: "en",
    deps?.getString("voice") ?: "hillary"
  )

}
