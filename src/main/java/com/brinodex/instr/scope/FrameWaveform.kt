/*
 * findChannel matches each channel's index field and returns null if none matches, while channelAt
 * uses the list position instead.
 */
package com.brinodex.instr.scope

fun ChannelList.findChannel(channelIndex: Int): ChannelInfo? =
    this.channels.find { it.index == channelIndex }

fun ChannelList.channelCount(): Int {
    return this.channels.size
}

fun ChannelList.channelAt(i: Int): ChannelInfo {
    return this.channels[i]
}
