/*
 * Touch y positions of two decode lines, each defaulting to -1.
 */
package com.brinodex.vds.launch.waveformscope.gesture

data class DecodePoints(val s1Point: Int = -1, val s2Point: Int = -1)
