/*
 * Turns a pooled array of ADC samples into pooled int arrays for drawing. Each output has one
 * entry per sample. Each getter allocates a fresh array the size of adData and writes the
 * converted sample i at index i. The conversion goes through a BitShifts helper: shiftRight7Short
 * for min, shiftRight9Short for max and shiftRight8Short for average. Every call returns a new
 * pooled array, so repeated calls do not share output.
 */
package com.brinodex.instr.scope

import app.buffer.PooledIntArray
import app.buffer.PooledShortArray
import app.buffer.forEachIndexedShort
import app.buffer.setIntAt
import com.brinodex.util.BitShifts
import com.brinodex.util.Span

/**
 * obtain the pixel channel data for view...
 */
class PixelDataBuilder(
    val adData: PooledShortArray,
    val screenRange: Span.FirstSpan,
    val dataRange: Span.SecondSpan,

    val startOffset: Float,
    val scale: Float,
) {

    init {
        val multi = if (screenRange.length == 0) {
            //avoid the 0 error
            1
        } else {
            // Integer division; for example, 1000 samples over a 400-pixel span gives 2, and fewer
            // samples than pixels gives 0.
            adData.size() / screenRange.length
        }

        val dataRanges = adData.slice(dataRange.start, dataRange.end)
    }

    /**
     * The result depends only on adData; screenRange, dataRange, startOffset and scale play no
     * part in it.
     */
    fun getMinPixelData(): PooledIntArray {
        val pixelData = PooledIntArray.IntArrayFactory(adData.size()).create()
        adData.forEachIndexedShort { i, shortVal ->
            pixelData.setIntAt(i, BitShifts.shiftRight7Short(shortVal))
        }
        return pixelData
    }

    /**
     * Same sizing and index mapping as getMinPixelData, using the 9 variant of the helper.
     */
    fun getMaxPixelData(): PooledIntArray {
        val pixelData = PooledIntArray.IntArrayFactory(adData.size()).create()
        adData.forEachIndexedShort { i, shortVal ->
            pixelData.setIntAt(i, BitShifts.shiftRight9Short(shortVal))
        }
        return pixelData
    }

    /**
     * Same sizing and index mapping as getMinPixelData, using the 8 variant of the helper.
     */
    fun getAvgPixelData(): PooledIntArray {
        val pixelData = PooledIntArray.IntArrayFactory(adData.size()).create()
        adData.forEachIndexedShort { i, shortVal ->
            pixelData.setIntAt(i, BitShifts.shiftRight8Short(shortVal))
        }
        return pixelData
    }
}
