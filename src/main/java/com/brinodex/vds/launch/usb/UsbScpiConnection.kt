/*
 * Implements Storage over a pair of USB bulk endpoints. Commands go out as text ending in CR LF,
 * and replies come back as text or as binary blocks. read sends a command and expects a header of
 * '#', one digit count, then that many decimal digits giving the payload length. It then fetches
 * the rest of the payload with readExactly and joins it to the bytes that arrived with the header.
 * Results and errors alike are reported to eventHandler.
 */
package com.brinodex.vds.launch.usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import com.brinodex.instr.InstrContextLog
import com.brinodex.util.StopWatch
import com.brinodex.util.BufferUtil
import s2.Storage
import java.nio.ByteBuffer

class UsbScpiConnection(private val connection: UsbDeviceConnection,
                        private val inEndpoint: UsbEndpoint,
                        private val outEndpoint: UsbEndpoint,
                        private val eventHandler: (UsbMessage) -> Unit
) : Storage {
    private val defaultReadSize = 9100
    /**
     * Shared by every bulkRead call; grown when a larger size is asked for, never shrunk.
     */
    private var receiveBuffer = ByteArray(defaultReadSize)
    private val lineTerminator = "\r\n"
    override fun isOpen(): Boolean = true
    private val stopwatch = StopWatch()
    private fun writeText(command: String) {
        val msg = "$command$lineTerminator".toByteArray()
        val buffer = ByteBuffer.wrap(msg)
        write(buffer,msg.size.toLong())
    }

    /**
     * Fills the buffer from its current position with 1 s transfers. Ten empty or failed
     * transfers, counted over the whole call, end the loop early. After flip the buffer holds only
     * what arrived, so callers compare remaining() with size.
     */
    private fun readExactly(size: Int): ByteBuffer {
        val buffer = ByteBuffer.allocate(size)
        val bytes = buffer.array()
        var tries = 0
        while (buffer.remaining() > 0) {
            val dataRead = connection.bulkTransfer(
                inEndpoint,
                bytes,
                buffer.position(),
                buffer.remaining(),
                1000
            )
            if (dataRead > 0) {
                buffer.position(buffer.position() + dataRead)
            }

            if (dataRead <= 0) {
                tries++
            }

            if (tries >= 10) {
                break
            }
        }
        buffer.flip()
        return buffer
    }

    override fun read(command: String, blockSize: Int): ByteBuffer? {
        writeText(command)
        stopwatch.start()
        val bulkReader = BulkReader(connection, inEndpoint)
        val headerBuffer = bulkReader.readBulk(HEADER_LENGTH)
        if(command.contains("SAVe")){
            if (headerBuffer != null) InstrContextLog.Trg.logd("BinaryData:${BufferUtil.toByteString(headerBuffer)}")
        }

        // A reply not starting with '#' is handled as text and drained with readString before
        // returning null.
        if (headerBuffer == null || headerBuffer.remaining() < HEADER_LENGTH || headerBuffer.array()[0] != '#'.toByte()) {
            eventHandler(UsbMessage.BinaryResponseErr(command,headerBuffer))

            //如果不是二进制的指令的话，去把返回的字符给读取了
            readString(400000) // 这个会阻塞一段时间
            return null
        }

        // The ASCII digit minus 48 gives the digit count. For example, header "#9000012345" gives
        // 9 digits and a payload of 12345. The count must be 1 to 9 so the digits fit inside the
        // 11-byte header.
        val sizeDigitCount = headerBuffer.array()[1] - 48
        if (sizeDigitCount <= 0 || sizeDigitCount > HEADER_LENGTH - 2) {
            eventHandler(UsbMessage.BinaryResponseErr(command,headerBuffer))
            return null //error
        }
        // Non-numeric digits parse to 0 and are rejected by the next check.
        val dataSize = String(headerBuffer.array(), 2, sizeDigitCount).toIntOrNull() ?: 0
        if (dataSize <= 0) {
            eventHandler(UsbMessage.BinaryResponseErr(command,headerBuffer))
            return null
        }
        stopwatch.stop()
        val headerTime = stopwatch.elapsed()

        stopwatch.start()
        val firstBuffer = bulkReader.buffer

        val firstReadSize = firstBuffer.remaining()
        // Example: a payload of 12345 with 1000 bytes already received leaves 11345 for
        // readExactly. A value of zero or less means the whole payload came with the header.
        val restSize = dataSize - firstReadSize
        if(restSize <=0){
            eventHandler(UsbMessage.Response2(command,headerBuffer.remaining(),sizeDigitCount,dataSize,headerBuffer,firstReadSize,headerTime, 10L))
            // copyOfRange gives the result its own array, separate from BulkReader's.
            return ByteBuffer.wrap(firstBuffer.array().copyOfRange(firstBuffer.position(), firstBuffer.limit()))
        }else{


            val buf: ByteBuffer = readExactly(restSize)
            stopwatch.stop()
            val bodyTime = stopwatch.elapsed()
            if(command.contains("SAVe")){
                InstrContextLog.Trg.logd("BinaryData:${buf.remaining()};$restSize")
            }
            // A short read after ten empty transfers is reported as an error, and no partial data
            // is returned.
            if (buf.remaining() < restSize) {
                eventHandler(UsbMessage.BinaryResponseErr(command,headerBuffer))
                return null
            }
            eventHandler(UsbMessage.Response2(command,headerBuffer.remaining(),sizeDigitCount,dataSize,headerBuffer,firstReadSize,headerTime,bodyTime))

            // byteBuffer 拼接
            val headData = firstBuffer.array().copyOfRange(firstBuffer.position(), firstBuffer.limit())
            // readExactly allocated exactly restSize bytes and the check above confirmed they are
            // all filled, so the whole array is payload.
            val tailData = buf.array()

            val dest = headData + tailData

            return ByteBuffer.wrap(dest)
        }
    }

    /**
     * Sends from index 0 of the backing array, ignoring the buffer's position, in a single 1 s
     * transfer of at most byteCount bytes.
     */
    override fun write(buffer: ByteBuffer, byteCount: Long) {

        val writeBuf = buffer.array()
        val realSize = if (writeBuf.size > byteCount) {
            byteCount.toInt()
        } else {
            writeBuf.size
        }

        connection.bulkTransfer(outEndpoint, writeBuf, 0, realSize, 1000)
    }

    override fun close() {
        connection.close()
    }

    /**
     * The argument goes to bulkRead as its size, so it caps how many bytes one transfer may
     * return, with bulkRead's default 1 s timeout. Returns "" when nothing arrives.
     */
    override fun readString(timeout:Int): String {
        val buffer= bulkRead(timeout) ?:return "" // 最多读这么多
        return String(buffer.array(), 0, buffer.remaining())
            .trimEnd('\r')
            .trimEnd('\n')
    }

    override fun readFile(command: String): ByteBuffer? {
        return read(command, defaultReadSize)
    }

    /**
     * Sends the command without reading any reply.
     */
    override fun deleteFile(command: String) {
        eventHandler(UsbMessage.Command(command))
        writeText(command)
    }

    /**
     * Writes the query and takes one text reply of at most 1000 bytes.
     */
    override fun resolvePath(command: String):String {
        writeText(command)
        val readDefaultResponse = readDefaultResponse()
        eventHandler(UsbMessage.Query(command,readDefaultResponse))

        return readDefaultResponse
    }

    fun readDefaultResponse(): String = readString(1000)

    /**
     * Returns a view onto the shared receiveBuffer, valid only until the next bulkRead. Returns
     * null when the transfer returns zero or a negative count.
     */
    fun bulkRead(size: Int,timeout:Int=1000): ByteBuffer? {
        if (receiveBuffer.size<size) {
            receiveBuffer= ByteArray(size)
        }
        val dataRead = connection.bulkTransfer(inEndpoint, receiveBuffer, 0, receiveBuffer.size, timeout)
        return if(dataRead<=0){
            null
        }else{
            ByteBuffer.wrap(receiveBuffer, 0, dataRead)
        }
    }

}
