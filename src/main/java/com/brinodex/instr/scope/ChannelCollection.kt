/*
 * Wraps a list of probe channels; getIndices returns the probeIndex of enabled channels in list
 * order, or an empty list if none are enabled.
 */
package com.brinodex.instr.scope

import scope.core.ProbeChannel

interface ChannelCollection<out T : ProbeChannel> {
    val items: List<T>

    val count: Int

    operator fun get(index: Int): T = items[index]

    fun getIndices(): List<Int> = items.filter { it.isProbeEnabled }.map { it.probeIndex }
}
