/*
 * Settings for one keyboard session: the edit mode, a length limit, an initial value and the
 * receiver of the result.
 */
package app.radix.keyboard

import com.brinodex.vds.widget.radixKeyboard.EditMode

internal data class RadixKeyboardData(
    val editMode: EditMode = EditMode.Radix,
    val maxLength: Int = 20,
    val initValueL: Long = 0,
    val radixKeyboardCommitter: TextCommitter? = null
)
