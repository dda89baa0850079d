package com.brinodex.vds.widget.scaleruler

import android.content.Context
import android.util.AttributeSet

/**
 * The coarse twin of TopViewScaleSmall: one tick is the formatted time's whole step, 100 times
 * the small ruler's.
 */
class TopViewScaleLarge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TopViewScaleSmall(context, attrs, defStyleAttr) {
    override val itemDivisor = 1.0
}
