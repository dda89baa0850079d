/*
 * Dialog that takes a name through the app's custom keyboard and uploads the file at filePath
 * under that name through FileUploader. Tapping the name field posts a keyboard event on the
 * dialogEvents of the activity-scoped ChannelScaleViewModel, and the typed text is written back
 * into the field. Confirm checks the name, posts a cover event and uploads. It then clears the
 * cover once the upload reports it has finished, shows a result toast and dismisses. Cancel only
 * dismisses, and updateWindow centers the window on a transparent, dimmed background.
 */
package com.brinodex.vds.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import app.panel.CustomKeyboardConfig
import app.panel.DisplayEvent
import app.ui.ChannelAddHelper
import app.ui.showToast
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.userset.model.FileUploader
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel
import customkeyboard.TextInputCallback

/**
 * 保存邮箱
 */
class SaveMailDialog(private val filePath: String = "") : BaseDialogFragment(R.layout.mail_view) {

    /**
     * Bound in onViewCreated; the handlers that read it can only be reached through the click
     * listeners set there.
     */
    private lateinit var mailNameView: TextView

    private val viewModelProvider by lazy { ViewModelProvider(requireActivity()) }
    private val mainViewModel by lazy { viewModelProvider[ChannelScaleViewModel::class.java] }

    private fun onNameClick(view: View) {
        showNameKeyboard()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        saveMail(mailNameView.text.toString(), filePath)
    }

    private fun showNameKeyboard() {
        val dispatcher = mainViewModel.dialogEvents
        // The keyboard starts from the field's current text, and its callback replaces the field
        // with each value it delivers.
        val config = CustomKeyboardConfig(CustomKeyboardModel.Text, mailNameView.text.toString(), 30, object : TextInputCallback {
            override fun onInput(value: String) {
                mailNameView.text = value
            }
        })
        dispatcher.onNext(DisplayEvent.CustomKeyboardEvent(config, true))
    }

    private fun saveMail(fileName: String, filePath: String) {
        // An empty name only shows the hint toast and leaves the dialog open for another try.
        if (fileName.isNotEmpty()) {
            //遮盖
            mainViewModel.dialogEvents.onNext(DisplayEvent.AwaitDisplayEvent(true))

            // The result of the "zh" language check is passed on to the uploader as isCn.
            val isCn = ChannelAddHelper.isLanguageSupported(requireActivity(), "zh")
            // Only the finish flag decides when the cover is lifted, while each callback call
            // shows a toast and dismisses whatever finish is.
            FileUploader.upload(isCn, fileName, filePath) { success, finish ->
                if (finish) {
                    //解除遮盖
                    mainViewModel.dialogEvents.onNext(DisplayEvent.AwaitDisplayEvent(false))
                }
                if (success) {
                    requireActivity().showToast(getString(R.string.save_mail_succeed))
                } else {
                    requireActivity().showToast(getString(R.string.save_mail_fail))
                }
                dismiss()
            }
        } else {
            requireActivity().showToast(getString(R.string.save_mail_hint))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mailNameView = view.findViewById<TextView>(R.id.tv_mail_name)
        val cancelBtn = view.findViewById<TextView>(R.id.bt_cancel)
        val confirmBtn = view.findViewById<Button>(R.id.bt_confirm)
        mailNameView.setOnClickListener { onNameClick(it) }
        cancelBtn.setOnClickListener { onCancelClick(it) }
        confirmBtn.setOnClickListener { onConfirmClick(it) }
    }

    override fun updateWindow() {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val p = attributes
            p.gravity = Gravity.CENTER
            p.width = width
            p.height = height
            //激活Dialog的背景变暗
            p.flags = p.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.6f
            attributes = p
        }
    }
}
