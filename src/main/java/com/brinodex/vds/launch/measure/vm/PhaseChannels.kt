/*
 * Two channel indices for a duty delay, running from ch1 to ch2.
 */
package com.brinodex.vds.launch.measure.vm

data class PhaseChannels(val ch1: Int, val ch2: Int)
