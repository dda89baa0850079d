/*
 * Copies a UsbDevice's identifying fields into a data class and keeps the device itself for
 * opening connections. Equality and copy also include the private device.
 */
package com.brinodex.vds.launch.usb

import android.hardware.usb.UsbDevice

data class UsbDeviceHolder(
    val deviceName: String,
    val productId: Int,
    val vendorId: Int,
    val deviceId: Int,
    val deviceProtocol: Int,
    val deviceClass: Int,
    val interfaceCount: Int,
    private val device: UsbDevice
) {
    constructor(device: UsbDevice) : this(
        device.deviceName,
        device.productId,
        device.vendorId,
        device.deviceId,
        device.deviceProtocol,
        device.deviceClass,
        device.interfaceCount,
        device
    )
    /**
     * For example, vendorId 4660 and productId 22136 give "vid: 0x1234, pid: 0x5678". toHexString
     * adds no zero padding.
     */
    val describeIds get() = "vid: 0x${Integer.toHexString(vendorId)}, pid: 0x${Integer.toHexString(productId)}"

    fun getDevice(): UsbDevice {
        return device
    }
}
