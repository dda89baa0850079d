/*
 * Holds shared geometry, colours and text paint for bus painters, read from app resources when the
 * painter is built. A subclass sets size before drawing and draws every label through the single
 * textPaint, changing its colour as it goes. fitLabel measures with that same paint to decide what
 * text a segment can hold.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import android.content.Context
import android.graphics.Paint
import app.ui.Size
import com.brinodex.vds.launch.R

abstract class BusPainterBase(context: Context) {
    val arrowHeight: Float = context.resources.getDimension(R.dimen.y10)
    val arrowWidth: Float = context.resources.getDimension(R.dimen.x6)
    val gapWidth: Float = context.resources.getDimension(R.dimen.x50)
    val segmentWidth: Float = context.resources.getDimension(R.dimen.x100)

    val channel1Color: Int = context.resources.getColor(R.color.channel1_color)
    val channel4Color: Int = context.resources.getColor(R.color.channel4_color)
    val whiteColor: Int = context.resources.getColor(R.color.white)
    val mathColor: Int = context.resources.getColor(R.color.math_color)
    val lightBlueColor: Int = context.resources.getColor(R.color.light_blue_A600)


    /**
     * The drawing area; while it stays 0 by 0, every BusDataPainter segment fails the width check,
     * so only the baseline is drawn.
     */
    var size: Size = Size(0, 0)


    /** Returns the label, "?" if it does not fit the width, or null if the width is too small for any label. */
    fun fitLabel(width: Float, label: String): String? {
        val length = textPaint.measureText(label)
        // For example, with arrowWidth 6 a width of 10 gives null, and a width of 40 for text
        // measuring 50 gives "?".
        return if (width < 2 * arrowWidth) null else if (width < length) "?" else label
    }

    /**
     * Created on first use and then shared, so a colour set for one label stays until the next
     * label changes it.
     */
    val textPaint by lazy {
        Paint().apply {
            this.style = Paint.Style.FILL
            this.textSize = context.resources.getDimension(R.dimen.x16)
            this.isAntiAlias = true
            this.strokeWidth = 1f
            this.color = context.resources.getColor(R.color.bus_s1_color)
            this.textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Each assignment is also passed to applyConfig.
     */
    var busConfig: BusDataPainterConfig = BusDataPainterConfig()
        set(value) {
            field = value
            applyConfig(value)
        }

    private fun applyConfig(config: BusDataPainterConfig) {
    }
}
