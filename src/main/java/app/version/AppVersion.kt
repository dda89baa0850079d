/*
 * Represents an application version as a sequence of integers on top of BinaryVersion. It can read
 * a version from a binary stream and check it against the fixed CURRENT version 1.0.7.
 */
package app.version

import java.io.DataInputStream
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion as VersionTable

class AppVersion(vararg numbers: Int) : VersionTable(*numbers) {
    companion object {
        val CURRENT = AppVersion(1, 0, 7)

        // Reads a count followed by that many version numbers
        fun read(stream: InputStream): AppVersion {
            val dis = DataInputStream(stream)
            val size = dis.readInt()
            // readInt takes big-endian four-byte values. A size of zero or less makes the range
            // empty, which gives an empty version.
            val list = (1..size).map { dis.readInt() }.toIntArray()
            return AppVersion(*list)
        }
    }

    fun isCompatible() = isCompatibleTo(CURRENT)
}
