/*
 * Edit mode that regroups the field with spaces after every key press and keeps the cursor at the
 * same place in the digits. Each digit or clear first records how many spaces come before the
 * cursor (countSpaces), then edits through MeasureValue, then regroups (formatText). After
 * regrouping, it moves the cursor by the change in that count. Commit sends the text with all
 * spaces removed.
 */
package app.radix.keyboard

import android.widget.EditText

internal class SpacedHexEditMode(
    private val editFrame: RadixKeyboardFrame,
    private val rkd: RadixKeyboardData,
    private val editText: EditText
) : EditModeHandler() {
    /**
     * Number of spaces before the cursor just before the latest edit.
     */
    private var cachedSpaces = 0
    override fun activate() {
        editText.setText("")
        editText.isCursorVisible = true
        attachCallbacks()
    }

    /**
     * Counts matches that do not overlap by searching again after each one. For example, "a b c"
     * with " " gives 2.
     */
    private fun countOccurrences(src: String, tgt: String): Int {
        var count = 0
        var sub = src

        while (sub.indexOf(tgt) != -1) {
            count++
            sub = sub.substring(sub.indexOf(tgt) + tgt.length)
        }
        return count
    }

    private fun formatText() {
        val lastPosition = editText.selectionStart
        val toFormat = editText.text.toString()
        val stripSpaces = MeasureValue.stripSpaces(toFormat)
        val format = MeasureValue.groupDigits(stripSpaces)
        editText.text.replace(0, editText.text.length, format)
        // If the cursor would sit past the end of the regrouped text, spaces are counted over the
        // whole text instead.
        val cut = if (lastPosition > format.length) {
            format.substring(0, format.length)
        } else {
            format.substring(0, lastPosition)
        }
        val currentSpaces = countOccurrences(cut, " ")
        // Example: the cursor is at 4 with 1 space before it, and after regrouping 2 spaces come
        // before that point, so the cursor moves to 5. If the count is unchanged, the selection is
        // left as it is.
        if (currentSpaces != cachedSpaces) {
            editText.setSelection(lastPosition + (currentSpaces - cachedSpaces))
        }
    }

    private fun countSpaces() {
        // This must run before the edit, because formatText compares against the count stored
        // here.
        val cut = editText.text.toString().substring(0, editText.selectionStart)
        cachedSpaces = countOccurrences(cut, " ")
    }

    private fun attachCallbacks() {
        editFrame.setCallback(object : KeyboardCallback {
            override fun onDigit(digit: Int) {
                countSpaces()
                MeasureValue.appendDigit(editText, rkd, Decode.digits()[digit])
                formatText()
            }

            override fun onClear() {
                countSpaces()
                MeasureValue.clear(editText)
                formatText()
            }

            override fun onCommit() {
                rkd.radixKeyboardCommitter?.commit(editText.text.toString().replace(" ", ""))
            }
        })
    }
}
