/*
 * Pairs a measure item with its display text; "----" means no result yet.
 */
package com.brinodex.vds.launch.measure.vm

import com.brinodex.measure.MeasureItem

data class MeasureTypeSelectData(val type: MeasureItem, val value: String = "----")
