/*
 * Carries two channel indices with their edge configs; the view model builds a time delay item
 * from it.
 */
package com.brinodex.vds.launch.measure.vm

data class DelayData(val ch1: Int, val ch1Config: DelayConfig, val ch2: Int, val ch2Config: DelayConfig)
