package app.radix.keyboard

import android.widget.EditText
import java.math.BigDecimal

/**
 * Text helpers of the radix keyboard: key input into its field, hex grouping and values shown
 * with a k/M unit.
 */
internal object MeasureValue {
    /**
     * Inserts the key label at the cursor unless the field already holds maxLength characters,
     * spaces not counted.
     */
    fun appendDigit(editText: EditText, data: RadixKeyboardData, digit: String) {
        if (stripSpaces(editText.text.toString()).length >= data.maxLength) return
        editText.text.insert(editText.selectionStart, digit)
    }

    /**
     * Deletes the character before the cursor, with any grouping spaces in front of the cursor.
     */
    fun clear(editText: EditText) {
        val end = editText.selectionStart
        var start = end
        while (start > 0 && editText.text[start - 1] == ' ') start--
        if (start > 0) editText.text.delete(start - 1, end)
    }

    fun stripSpaces(text: String): String = text.replace(" ", "")

    /**
     * Hex digits in groups of two (one byte) from the left: "12ABC" gives "12 AB C".
     */
    fun groupDigits(text: String): String = text.chunked(2).joinToString(" ")

    /**
     * The value in its largest unit of 1, 1000 or 1000000 and that unit's index (0, 1, 2), e.g.
     * 9600 gives ("9.6", 1).
     */
    fun toScaledValue(value: Long): Pair<String, Int> {
        val unit = if (value >= 1_000_000) 2 else if (value >= 1000) 1 else 0
        return Pair(BigDecimal.valueOf(value).movePointLeft(unit * 3).stripTrailingZeros().toPlainString(), unit)
    }

    fun unitSuffixes(): Array<String> = arrayOf("", "k", "M")
}
