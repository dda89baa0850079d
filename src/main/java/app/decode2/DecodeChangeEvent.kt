/*
 * Pairs a DecodeChangeType with the DecodeChannel it refers to.
 */
package app.decode2

import com.brinodex.instr.scope.decode.DecodeChangeType

data class DecodeChangeEvent(val type: DecodeChangeType, val decode: DecodeChannel)
