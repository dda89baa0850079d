package com.brinodex.vds.launch.userset

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Writes a record in the layout WaveformRecorder's playback reads (the recorder writes the same
 * fields): a 6-character header by writeUTF (playback skips it), the frame count at 8, frame 0 at 12
 * and frame n >= 1 at n * 33000;
 * per frame four channel blocks, then the horizontal scale index.
 */
object RecordFiles {
    class Channel(val samples: ShortArray, val verticalPosition: Int = 0, val horizontalOffset: Long = 0)

    /** frames[n][ch] is null for a channel recorded as off */
    fun write(file: File, frames: List<List<Channel?>>, scaleIndex: Int = 17) {
        file.parentFile.mkdirs()
        RandomAccessFile(file, "rw").use { f ->
            f.setLength(0)
            f.writeUTF("LAUNCH")
            f.writeInt(frames.size)
            frames.forEachIndexed { n, channels ->
                f.seek(if (n == 0) 12L else n * 33000L)
                for (ch in 0 until 4) {
                    val c = channels[ch]
                    f.writeInt(ch)
                    f.writeBoolean(c != null)
                    if (c == null) continue
                    // range max/min, inverted, coupling, unit, probe value/scale, volt/current probe index
                    listOf(0, 0).forEach(f::writeInt)
                    f.writeBoolean(false)
                    listOf(0, 0, 1, 1, 0, 0).forEach(f::writeInt)
                    f.writeInt(c.verticalPosition)
                    f.writeDouble(1.0)
                    f.writeFloat(1f)
                    f.writeLong(c.horizontalOffset)
                    f.writeInt(c.samples.size)
                    f.write(ByteBuffer.allocate(c.samples.size * 2).apply { asShortBuffer().put(c.samples) }.array())
                    f.writeInt(32000)
                    listOf(0, c.samples.size, 0, c.samples.size).forEach(f::writeInt)
                    f.writeFloat(0f)
                    f.writeFloat(1f)
                }
                f.writeInt(scaleIndex)
            }
        }
    }
}
