/*
 * Callback interface reporting which view was clicked and at what position.
 */
package com.brinodex.widget

import android.view.View

fun interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
