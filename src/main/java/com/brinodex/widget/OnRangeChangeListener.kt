/*
 * Callback interface reporting a changed range as start and end ints.
 */
package com.brinodex.widget

interface OnRangeChangeListener {
    fun onRangeChanged(start: Int, end: Int)
}
