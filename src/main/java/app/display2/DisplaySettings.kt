package app.display2

import app.chart.Publisher
import app.display.DisplayAction
import com.brinodex.instr.InstrContextLog
import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.vds.launch.scope.ScopeManager

class DisplaySettings private constructor() : Publisher<DisplayAction>()
{
    private val controller = ScopeManager.vdsInstrument.prefManager.activeDevice

    /**
     * Each getter reads the active device's preference at call time rather than a cached copy.
     */
    val waveColor get() = controller.preference.waveColor
    val horizontalRef get() = controller.preference.horizontalRef
    val position get() = controller.preference.position
    val displayMode get() = controller.preference.displayMode

    init
    {
        // Events raised by the controller are re-published to this object's subscribers.
        controller.setListener4 (this::forwardEvent)
    }

    private fun forwardEvent(event: DisplayAction)
    {
        notifySubscribers(event)
    }

    fun updateChannelWaveColor(value: Int)
    {
        // The preference is stored before notifying, so subscribers reading waveColor see the new
        // value.
        controller.preference.waveColor = value
        InstrContextLog.Trg.logd("updateChannelWaveColor:$value")
        notifySubscribers(DisplayAction.SetBrightness(value))
    }

    fun updateHorizontalRef(index: Int)
    {
        // index must lie within DisplayHorRef.values(), or ArrayIndexOutOfBoundsException is
        // thrown before anything changes.
        controller.preference.horizontalRef = DisplayHorRef.values()[index]
        notifySubscribers(DisplayAction.SetHorRef(DisplayHorRef.values()[index]))
    }

    fun updatePosition(value: Int)
    {
        controller.preference.position = value
        notifySubscribers(DisplayAction.SetIntensity(value))
    }

    fun updateDisplayMode(index: Int)
    {
        controller.preference.displayMode = DisplayMode.values()[index]
        notifySubscribers(DisplayAction.SetMode(DisplayMode.values()[index]))
    }

    companion object SingletonAccess
    {
        private var current: DisplaySettings? = null

        val instance: DisplaySettings get()
        {
            if (current == null)
                current = DisplaySettings()

            return current!!
        }
    }
}
