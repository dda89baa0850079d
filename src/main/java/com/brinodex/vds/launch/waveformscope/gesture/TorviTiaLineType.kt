/*
 * Two-valued line key used by TorviTiaLineListener: FirstLine or LastLine.
 */
package com.brinodex.vds.launch.waveformscope.gesture

enum class TorviTiaLineType { FirstLine, LastLine }
