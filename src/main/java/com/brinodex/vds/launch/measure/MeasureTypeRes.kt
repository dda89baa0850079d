/*
 * Pairs a menu entry's icon drawable with its label string.
 */
package com.brinodex.vds.launch.measure

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MeasureTypeRes(@DrawableRes val drawable: Int, @StringRes val string: Int)
