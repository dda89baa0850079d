/*
 * Stores short arrays as raw bytes through a FileChannel, two bytes per value in ByteBuffer's
 * default big-endian order, and reads them back; createFreshFile empties a file by deleting it and
 * creating it again.
 */
package com.brinodex.vds.launch

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class ShortFileUtils {

    companion object {

        fun createFreshFile(file: File) {
            if (file.exists() && file.canWrite()) {
                file.delete()
            }
            try {
                file.createNewFile()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        }

        @Throws(IOException::class)
        fun writeShorts(data: ShortArray, fc: FileChannel) {
            val byteBuffer = ByteBuffer.allocate(data.size * 2)
            // Putting the values through the short view leaves the byte buffer's position at zero,
            // so the write that follows sends the whole buffer.
            byteBuffer.asShortBuffer().put(data)
            fc.write(byteBuffer)
        }

        @Throws(IOException::class)
        fun readShorts(fileSize: Int, fc: FileChannel): ShortArray {
            val byteBuffer = ByteBuffer.allocate(fileSize)
            fc.read(byteBuffer)
            // An odd size drops the last byte, so 7 bytes give 3 shorts.
            val shortArray = ShortArray(fileSize / 2)
            byteBuffer.rewind()
            byteBuffer.asShortBuffer().get(shortArray)
            return shortArray
        }
    }

}
