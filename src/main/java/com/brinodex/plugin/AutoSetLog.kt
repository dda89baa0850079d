/*
 * Log target with a single AutoSet entry tagged AutoSetLog; enable is read from checkEnable once
 * and then cached.
 */
package com.brinodex.plugin

import logging.LogTarget

enum class AutoSetLog : LogTarget {
    AutoSet;

    override val tag: String = "AutoSetLog"

    override val enable: Boolean by lazy {
        checkEnable()
    }
}
