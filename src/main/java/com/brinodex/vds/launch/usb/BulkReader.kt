/*
 * Each call reads one bulk IN transfer into a reused buffer and returns a fresh copy of at most
 * chunkSize bytes. It returns null when the transfer yields nothing.
 */
package com.brinodex.vds.launch.usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint

import java.nio.ByteBuffer

class BulkReader(
    private val usbDeviceConnection: UsbDeviceConnection,
    private val epIn: UsbEndpoint,
) {
    val buffer = ByteBuffer.allocate(usbBufferSize)

    fun readBulk(chunkSize: Int): ByteBuffer? {
        buffer.clear()
        val r = usbDeviceConnection.bulkTransfer(
            epIn,
            buffer.array(),
            buffer.position(),
            buffer.remaining(),
            1000
        )
        var ret: ByteBuffer? = null
        // For example, r = 100 and chunkSize = 64 return bytes 0 to 63 and leave buffer at
        // position 64, limit 100, so 36 bytes stay readable.
        if (r >= chunkSize) {
            buffer.position(chunkSize)
            buffer.limit(r)
            ret = ByteBuffer.wrap(buffer.array().copyOfRange(0, chunkSize))
        } else if (r > 0) {
            buffer.position(buffer.limit())
            ret = ByteBuffer.wrap(buffer.array().copyOfRange(0, r))
        } else {
            buffer.position(buffer.limit())
        }
        return ret
    }
}
