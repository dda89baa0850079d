/*
 * Log targets for preview context and data, all tagged "TopLog".
 */
package com.brinodex.vds.instr

import logging.LogTarget

enum class TopLog : LogTarget {
    PreviewContext,
    PreviewData;

    override val enable: Boolean by lazy { checkEnable() }
    override val tag: String = "TopLog"
}
