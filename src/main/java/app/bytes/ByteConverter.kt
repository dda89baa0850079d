/*
 * Wraps byte arrays in little-endian ByteBuffers to read or write ints and shorts. All callers
 * share one instance, taken from getInstance.
 */
package app.bytes

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

/**
 * Little-endian conversions for the binary save files: the int32 JSON length and the int16 samples.
 */
class ByteConverter private constructor() {
    private fun wrap(b: ByteArray) = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)

    /**
     * Reads the first four bytes; fewer than four throws BufferUnderflowException.
     */
    fun Bytes2Int(b: ByteArray): Int = wrap(b).int

    /**
     * An odd trailing byte is dropped, so 5 bytes give 2 shorts.
     */
    fun Bytes2Shorts(b: ByteArray): ShortArray = ShortArray(b.size / 2).also { wrap(b).asShortBuffer().get(it) }

    fun encodeInt(v: Int): ByteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()

    /**
     * Reads from a duplicate, so the caller's buffer keeps its position. 3 remaining shorts give 6
     * bytes.
     */
    fun toBytes(data: ShortBuffer): ByteArray = ByteBuffer.allocate(data.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN)
        .apply { asShortBuffer().put(data.duplicate()) }.array()

    companion object {
        private val instance = ByteConverter()
        fun getInstance() = instance
    }
}
