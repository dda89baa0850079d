/*
 * Formats a zero-based channel index as a one-based label, so 0 becomes CH1.
 */
package com.brinodex.instr

object ChannelName {
fun channelName(ch: Int) = "CH${ch + 1}"
}
