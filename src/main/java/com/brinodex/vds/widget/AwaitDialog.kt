/*
 * Shows a wait dialog from the await_view layout, centred over a dimmed, transparent window.
 * updateWindow sizes it from the width and height held by BaseDialogFragment. The user cannot
 * close it by cancelling, by touching outside or with the back key.
 */
package com.brinodex.vds.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R

class AwaitDialog : BaseDialogFragment(R.layout.await_view) {
    override fun updateWindow() {
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = it.attributes
            attributes.gravity = Gravity.CENTER
            attributes.width = width
            attributes.height = height
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            attributes.dimAmount = 0.6f
            it.attributes = attributes
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true consumes the event, so back presses (down and up) never reach the
        // dialog's own cancel handling, while other keys still pass through.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            isBackKey(dialog, keyCode, event)
        }
    }

    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
