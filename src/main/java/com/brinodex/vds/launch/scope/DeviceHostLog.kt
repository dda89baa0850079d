/*
 * Log targets for device-host areas share one tag, and each target computes its enable flag once,
 * on first use.
 */
package com.brinodex.vds.launch.scope

import logging.LogTarget

enum class DeviceHostLog  : LogTarget {
    RuntimeSave,
    Hal,
    SimpleCommand,
    SerialDeep,
    ParallelDeep,
    Demo,
    ;

    override val tag: String = "DeviceHostLog"

    override val enable: Boolean by lazy { checkEnable() }
}
