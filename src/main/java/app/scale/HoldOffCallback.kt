package app.scale

/**
 * Receives a time value in nanoseconds picked on the scale ruler.
 */
fun interface HoldOffCallback {
    fun onValueChanged(value: Long)
}
