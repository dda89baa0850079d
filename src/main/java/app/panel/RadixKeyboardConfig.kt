/*
 * Groups edit mode, length limit, starting Long value and committer for a RadixKeyboardEvent.
 */
package app.panel

import app.radix.keyboard.TextCommitter
import com.brinodex.vds.widget.radixKeyboard.EditMode

data class RadixKeyboardConfig (
    val editMode: EditMode,
    val maxLength: Int,
    val initValueL: Long,
    val radixKeyboardCommitter: TextCommitter
)
