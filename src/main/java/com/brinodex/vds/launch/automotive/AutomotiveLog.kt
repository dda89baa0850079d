/*
 * Log targets sharing one tag, each computing enable once on first use.
 */
package com.brinodex.vds.launch.automotive

import logging.LogTarget

enum class AutomotiveLog : LogTarget{
    Config,
    Lang,
    ;
    override val enable: Boolean by lazy { checkEnable() }

    override val tag: String = "AutomotiveLog"
}
