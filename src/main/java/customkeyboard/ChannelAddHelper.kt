package customkeyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.dialog.BaseDialogFragment
import app.radix.keyboard.disableSoftInput
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel

/**
 * Text keyboard dialog: the keys of a CustomKeyboardPanel edit its field, which starts with the
 * data's initial text; Enter hands the text to the data's callback and closes the dialog.
 */
class ChannelAddHelper : BaseDialogFragment(R.layout.custom_keyboard_view) {
    private var data = CustomKeyboardData()

    fun setConfig(data: CustomKeyboardData) {
        this.data = data
    }

    override fun onViewReady(view: View, sis: Bundle?, inflater: LayoutInflater) {
        val editText = view.findViewById<EditText>(R.id.custom_keyboard_edit)
        requireContext().disableSoftInput(editText)
        editText.setText(data.initValue)
        editText.setSelection(editText.length())
        val panel = CustomKeyboardPanel(view)
        if (data.model == CustomKeyboardModel.Number) panel.toggleDigits()
        panel.setCallback(object : CustomKeyboardCallback {
            override fun onConfirm() {
                data.onCustomKeyboardCommit?.onInput(editText.text.toString())
                dismiss()
            }

            override fun onBackspace() {
                val end = editText.selectionStart
                if (end > 0) editText.text.delete(end - 1, end)
            }

            override fun onKeyInput(key: String) {
                // A maxLength of 0 (the default) sets no limit.
                if (data.maxLength <= 0 || editText.length() < data.maxLength) {
                    editText.text.insert(editText.selectionStart, key)
                }
            }

            override fun onHide() = dismiss()

            override fun onClear() = editText.setText("")
        })
    }
}
