/*
 * Builds toasts that use a custom layout. Before each new toast it cancels the previous one, so
 * only the latest can remain on screen. The toast is returned without being shown, so callers must
 * call show() on it.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.brinodex.vds.launch.R

class ToastHelper {
    companion object {
        /**
         * Keeps the most recent toast, built on the application context, until the next one replaces it.
         */
        private var currentToast : Toast? = null

        /**
         * Resolves the string resource with the given context and hands the text to
         * createToastWithText, which applies the same cancel and layout steps.
         */
        fun createToast(context: Context, @StringRes resid: Int, duration:Int): Toast {
            val text = context.resources.getString(resid)
            return createToastWithText(context, text, duration)
        }

        fun createToastWithText(context: Context, text: CharSequence, duration:Int): Toast {
            currentToast?.cancel()
            //自定义布局
            val view = LayoutInflater.from(context.applicationContext).inflate(R.layout.custom_toast_view, null)
            val textView = view.findViewById<TextView>(R.id.toast_view_msg)
            textView.text = text
            //把布局设置给Toast
            val toast = Toast(context.applicationContext)
            toast.duration = duration
            toast.view = view
            // Centres the toast on screen and then shifts it by the given x and y offsets in
            // pixels.
            toast.setGravity(Gravity.CENTER, -62, 60)

            currentToast = toast
            return toast
        }
    }

}
