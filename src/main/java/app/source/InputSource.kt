package app.source

import java.io.IOException
import java.io.InputStream

/** Bytes that can be read from the start, with their length. */
interface InputSource {
    @Throws(IOException::class)
    fun openStream(): InputStream

    val size: Long
}
