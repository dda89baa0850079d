/*
 * Key events that a RadixKeyboardFrame forwards to the active edit mode.
 */
package app.radix.keyboard

internal interface KeyboardCallback {
    fun onDigit(digit: Int)
    fun onClear()
    fun onCommit()
}
