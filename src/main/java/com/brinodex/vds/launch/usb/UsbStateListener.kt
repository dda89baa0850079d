package com.brinodex.vds.launch.usb

/**
 * Same callbacks as UsbEventHandler, but without the detach and permission results.
 */
interface UsbStateListener {
    fun onDeviceAttached(productId: Int)

    fun onStateChanged()

    fun onConnected()
}
