/*
 * Display log targets that share the DisplayLog tag; each entry takes its enable flag from
 * checkEnable once.
 */
package com.brinodex.plugin

import logging.LogTarget

enum class DisplayLog : LogTarget {
    WaveGraphType, PersistType;

    override val tag: String = "DisplayLog"

    override val enable: Boolean by lazy {
        checkEnable()
    }
}
