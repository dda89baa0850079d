package app.analysis

/**
 * Scale steps, offsets and labels of a trace drawn from stored settings (reference, math, FFT).
 * Subclasses tell the listener after each change.
 */
abstract class BaseSettings {
    protected var listener: SettingsListener? = null
        private set

    abstract val verticalIndex: Int
    abstract val horizontalIndex: Int
    abstract val timeBaseLabel: String
    abstract val horizontalLabel: String
    abstract val verticalLabel: String

    abstract fun horizontalUp()
    abstract fun horizontalDown()
    abstract fun verticalUp()
    abstract fun verticalDown()
    abstract fun moveHorizontal(delta: Int)
    abstract fun moveOffset(delta: Int)

    fun setListener(listener: SettingsListener?) {
        this.listener = listener
    }
}

/** The vertical offset index and the horizontal position, whichever kind the settings are. */
val BaseSettings.offset: Int
    get() = when (this) { is Timebase -> currentPositionIndex(); is MathSettings -> offset; is FftSettings -> offset; else -> 0 }
val BaseSettings.position: Long
    get() = when (this) { is Timebase -> position; is MathSettings -> position; is FftSettings -> position; else -> 0L }
