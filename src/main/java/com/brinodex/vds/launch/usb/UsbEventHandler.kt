/*
 * USBReceiver calls these as broadcasts arrive, covering attach, state change, connect, detach and
 * permission results.
 */
package com.brinodex.vds.launch.usb

import android.hardware.usb.UsbDevice

interface UsbEventHandler {
    fun onDeviceAttached(productId: Int)

    fun onStateChanged()

    fun onConnected()

    fun onDeviceDetached()

    // 获取权限之后
    fun onPermissionResult(device: UsbDevice)
}
