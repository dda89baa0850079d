/*
 * Host/test side: carries the app's bulk transfers to the attached ScopeStandIn, OUT transfers as
 * commands and IN transfers as its replies (an IN transfer with nothing pending fails at once, as
 * a timed-out read does). Use with @Config(shadows = [ScopeUsbConnectionShadow::class]).
 */
package com.brinodex.vds.host

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection

@Implements(UsbDeviceConnection::class)
class ScopeUsbConnectionShadow : ShadowUsbDeviceConnection() {
    @Implementation
    public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        val device = ScopeStandIn.active ?: return -1
        return if (endpoint.direction == UsbConstants.USB_DIR_OUT) device.fromHost(buffer.copyOfRange(offset, offset + length))
        else device.toHost(buffer, offset, length)
    }

    @Implementation
    public override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        bulkTransfer(endpoint, buffer, 0, length, timeout)
}
