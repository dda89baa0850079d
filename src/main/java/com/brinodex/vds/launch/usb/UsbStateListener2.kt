/*
 * Callback findInstrument makes when a device with product id 0x1235 is attached.
 */
package com.brinodex.vds.launch.usb

interface UsbStateListener2 {
    fun onDeviceMissing()

}
