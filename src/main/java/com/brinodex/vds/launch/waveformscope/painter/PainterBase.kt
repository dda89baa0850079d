package com.brinodex.vds.launch.waveformscope.painter

/**
 * Common base type for every painter in this package; it declares no members.
 */
abstract class PainterBase {
}
