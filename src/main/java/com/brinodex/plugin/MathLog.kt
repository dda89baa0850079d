/*
 * Eleven log targets, all tagged MathLog; each entry caches its enable flag from checkEnable on
 * first read.
 */
package com.brinodex.plugin

import logging.LogTarget

enum class MathLog : LogTarget {
    InfixExp, SuffixExp, KeyL, Eval, TestKey, TestThread, Box, ExpLine, Offset, Data, Scale;

    override val tag: String
        get() = "MathLog"

    override val enable: Boolean by lazy {
        checkEnable()
    }
}
