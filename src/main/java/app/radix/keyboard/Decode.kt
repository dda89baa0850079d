package app.radix.keyboard

/**
 * Key labels of the radix keyboard in key order: 0-9, A-F, then the dot at 16.
 */
internal object Decode {
    private val DIGITS = "0123456789ABCDEF.".map { it.toString() }

    fun digits(): List<String> = DIGITS
}
