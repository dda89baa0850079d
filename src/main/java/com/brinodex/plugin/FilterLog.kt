/*
 * Filter log targets that share the FilterLog tag; each entry computes its enable flag once
 * through checkEnable.
 */
package com.brinodex.plugin

import logging.LogTarget

enum class FilterLog : LogTarget {
    Data, Handle, VM, Freq;

    override val tag: String
        get() = "FilterLog"

    override val enable: Boolean by lazy {
        checkEnable()
    }
}
