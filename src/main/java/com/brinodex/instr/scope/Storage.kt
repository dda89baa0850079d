/*
 * Groups scale info with a list of per-channel descriptions.
 */
package com.brinodex.instr.scope

interface Storage {
    val info: ScaleInfo
    val channels: List<ChannelInfo>
}
