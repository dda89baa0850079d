/*
 * Groups the mode, initial text, length limit and commit callback a CustomKeyboardEvent carries.
 */
package app.panel

import customkeyboard.TextInputCallback
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel

data class CustomKeyboardConfig(
    val editMode: CustomKeyboardModel,
    val initValue: String,
    val maxLength: Int,
    val onCustomKeyboardCommit: TextInputCallback
)
