/*
 * Edit mode for free text. It starts with an empty field and a visible cursor, then registers
 * itself as the frame's callback. Each key appends its symbol through MeasureValue, clear defers
 * to MeasureValue.clear, and commit passes the raw text to the configured committer.
 */
package app.radix.keyboard

import android.widget.EditText

internal class PlainTextEditMode(
    private val editFrame: RadixKeyboardFrame,
    private val rkd: RadixKeyboardData,
    private val editText: EditText
) : EditModeHandler() {

    override fun activate() {
        editText.setText("")
        editText.isCursorVisible = true
        attachCallbacks()
    }

    private fun attachCallbacks() {
        editFrame.setCallback(object : KeyboardCallback {
            override fun onDigit(digit: Int) {
                // digit is the key index, and it is turned into the key's symbol through
                // Decode.digits().
                MeasureValue.appendDigit(editText, rkd, Decode.digits()[digit])
            }

            override fun onClear() {
                MeasureValue.clear(editText)
            }

            override fun onCommit() {
                rkd.radixKeyboardCommitter?.commit(editText.text.toString())
            }
        })
    }
}
