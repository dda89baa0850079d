package customkeyboard

/**
 * Receives the text confirmed on the custom keyboard.
 */
fun interface TextInputCallback {
    fun onInput(value: String)
}
