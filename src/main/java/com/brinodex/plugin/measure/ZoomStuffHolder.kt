/*
 * Pairs a pixel data builder with a time scale index.
 */
package com.brinodex.plugin.measure

import com.brinodex.instr.scope.PixelDataBuilder

data class ZoomStuffHolder(val curve: PixelDataBuilder, val timeScaleIndex: Int)
