/*
 * Channel data cache, with a flag telling whether the stored list can be used.
 */
package com.brinodex.plugin

import com.brinodex.instr.scope.ChannelList

interface CacheStore {
    val store: ChannelList
    val isAvailable: Boolean
}
