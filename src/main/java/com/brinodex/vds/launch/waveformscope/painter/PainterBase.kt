package com.brinodex.vds.launch.waveformscope.painter

import android.graphics.Canvas

/**
 * Common base type for every painter in this package.
 */
abstract class PainterBase {
    abstract fun draw(canvas: Canvas)
}
