/*
 * Log target with one entry, SelfAdjust, tagged DirectLog; its enable flag is computed once, on
 * first use.
 */
package com.brinodex.vds.domain.cmd

import logging.LogTarget

enum class DirectLog : LogTarget {
    SelfAdjust;

    override val tag: String = "DirectLog"

    override val enable: Boolean by lazy { checkEnable() }
}
