package app.analysis

/**
 * Scale and position settings of one reference waveform (time, math or FFT): the scale steps, the
 * moves, their labels, and the listener told of each change.
 */
abstract class BaseSettings {
    @JvmField
    protected var listener: SettingsListener? = null

    fun setListener(listener: SettingsListener?) {
        this.listener = listener
    }

    abstract val verticalIndex: Int
    abstract val offset: Int
    abstract val horizontalIndex: Int
    abstract val position: Long
    abstract val timeBaseLabel: String
    abstract val horizontalLabel: String
    abstract val verticalLabel: String

    abstract fun horizontalUp()
    abstract fun horizontalDown()
    abstract fun verticalUp()
    abstract fun verticalDown()
    abstract fun moveHorizontal(delta: Int)
    abstract fun moveOffset(delta: Int)
}
