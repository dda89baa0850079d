/*
 * Shows or hides a record button, doing nothing when it is already in the requested state and
 * otherwise passing the new visibility to onVisibilityChanged.
 */
package com.brinodex.vds.launch.mainActivity

import android.view.View
import com.brinodex.vds.widget.RecordButtonView

class RecordButtonToggle(
    private val recordButtonView: RecordButtonView,
) {
    fun hide() {
        if (recordButtonView.visibility == View.GONE) {
            return
        }
        recordButtonView.visibility = View.GONE
        onVisibilityChanged(false)
    }

    fun show() {
        if (recordButtonView.visibility == View.VISIBLE) {
            return
        }

        recordButtonView.visibility = View.VISIBLE
        onVisibilityChanged(true)
    }

    private fun onVisibilityChanged(visible: Boolean) {
    }
}
