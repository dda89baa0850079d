/*
 * Sealed event type whose only case carries a WaveByteSink receiver.
 */
package com.brinodex.instr.scope

sealed class SerialEvent {
    data class SerialFrameEvent(val receiver: WaveByteSink) : SerialEvent()
}
