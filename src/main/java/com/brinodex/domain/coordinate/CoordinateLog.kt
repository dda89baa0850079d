package com.brinodex.domain.coordinate

import logging.LogTarget

/**
 * Log target whose entry caches checkEnable's result on first read of enable.
 */
enum class CoordinateLog : LogTarget {
    PluginOn;

    override val tag: String = "CoordinateLog"
    override val enable: Boolean by lazy { checkEnable() }
}
