/*
 * Receives the keyboard panel's key, backspace, clear, confirm and hide events.
 */
package customkeyboard

interface CustomKeyboardCallback {
    fun onConfirm()
    fun onBackspace()
    fun onKeyInput(key: String)
    fun onHide()
    fun onClear()
}
