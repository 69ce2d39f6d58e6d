/*
 * Wraps a File as an InputSource that opens a new FileInputStream on each call. Equality and
 * hashing follow the File's pathname.
 */
package app.source

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class FileSource private constructor(
    val file: File
) : InputSource {

    companion object {
        @JvmStatic
        fun create(file: File): FileSource = FileSource(file)

        @JvmStatic
        fun createOrNull(file: File?): FileSource? = file?.let { FileSource(file) }
    }

    @Throws(FileNotFoundException::class)
    override fun openStream(): InputStream {
        return FileInputStream(file)
    }

    /**
     * Read on every access, so it reflects later writes. File.length() gives 0 for a missing file.
     */
    override val size: Long
        get() = file.length()

    override fun equals(other: Any?): Boolean {
        return other != null && other is FileSource &&
                this.file == other.file
    }

    override fun hashCode(): Int = file.hashCode()

}
