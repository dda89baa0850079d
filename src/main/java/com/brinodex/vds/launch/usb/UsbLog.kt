/*
 * Log targets for USB connect, adapter and binary-data messages, all sharing one tag.
 */
package com.brinodex.vds.launch.usb

import logging.LogTarget

enum class UsbLog : LogTarget {
    Connect,
    Adapter,
    BinaryData
    ;

    override val tag = "UsbLog"

    override val enable by lazy { checkEnable() }

}
