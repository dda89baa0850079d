/*
 * Edit mode for a number with a b, kb or Mb unit. activate shows the initial value scaled by
 * MeasureValue.toScaledValue, selects its unit and hides the cursor. The first digit replaces that
 * text, later digits append, and only one dot is accepted. Commit scales the number back by the
 * selected unit and sends a whole-number string.
 */
package app.radix.keyboard

import android.widget.EditText

internal class UnitNumberEditMode(
    private val editFrame: RadixKeyboardFrame,
    private val rkd: RadixKeyboardData,
    private val editText: EditText
) : EditModeHandler() {
    /**
     * True until the first digit after activate, so typing replaces the initial value shown.
     */
    private var replaceOnInput = true

    init {
        // Tapping the field shows the cursor again after activate hid it.
        editText.setOnClickListener { editText.isCursorVisible = true }
    }

    private fun attachCallbacks() {
        editFrame.setCallback(object : KeyboardCallback {
            override fun onDigit(digit: Int) {
                if (replaceOnInput) {
                    editText.setText("")
                    inputDigit(digit)
                    replaceOnInput = false
                } else {
                    inputDigit(digit)
                }
            }

            override fun onClear() {
                MeasureValue.clear(editText)
            }

            override fun onCommit() {
                val text = editText.text
                // An empty field commits nothing.
                if (text.isEmpty()) {
                    return
                }
                // The 0 is inserted into the field itself, so ".5" becomes "0.5" both on screen
                // and in the value that is parsed.
                if (text[0] == '.') {
                    text.insert(0, "0")
                }
                // Example: "1.5" with unit 1 gives "1500", and with unit 2 gives "1500000". toLong
                // drops any fraction, so "0.0005" in kb gives "0". Unit 0 sends the text
                // unchanged.
                val spinnerPos: String = when (editFrame.unit) {
                    2 -> (text.toString().toDouble() * 1000000).toLong().toString()
                    1 -> (text.toString().toDouble() * 1000).toLong().toString()
                    else -> text.toString()
                }
                rkd.radixKeyboardCommitter?.commit(spinnerPos)
            }
        })
    }

    private fun inputDigit(digit: Int) {
        // A second dot is ignored.
        if (Decode.digits()[digit] == ".") {
            if (editText.text.contains(".")) {
                return
            }
            MeasureValue.appendDigit(editText, rkd, Decode.digits()[digit])
        } else {
            MeasureValue.appendDigit(editText, rkd, Decode.digits()[digit])
        }
    }

    override fun activate() {
        // Resetting this means every activation lets the first digit replace the initial value.
        replaceOnInput = true
        val init = MeasureValue.toScaledValue(rkd.initValueL)
        editText.setText(init.first)
        editText.setSelection(init.first.length)
        editText.isCursorVisible = false
        editFrame.setUnit(init.second)
        attachCallbacks()
    }

}
