/*
 * Keeps display preferences in a lazily created singleton that republishes each change to its
 * subscribers. The getters read the display plugin's preference on every access, with no cached
 * copy. Each update method writes the preference first and then notifies subscribers with a
 * matching DisplayAction. Changes that come from the plugin reach subscribers through the listener
 * set at construction.
 */
package app.display2

import app.chart.Publisher
import app.display.DisplayAction
import app.either.BooleanConsumer
import com.brinodex.instr.InstrContextLog
import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.vds.launch.scope.ScopeManager

class DisplaySettings private constructor() : Publisher<DisplayAction>()
{
    private val controller = ScopeManager.vdsInstrument.pluginManager.displayPlugin

    val waveColor get() = controller.preference.brightness
    val horizontalRef get() = controller.preference.displayHorRef
    val position get() = controller.preference.intensity
    val displayMode get() = controller.preference.displayMode

    init
    {
        controller.listener4 = BooleanConsumer(this::forwardEvent)
    }

    private fun forwardEvent(event: DisplayAction)
    {
        notifySubscribers(event)
    }

    fun updateChannelWaveColor(value: Int)
    {
        controller.preference.brightness = value
        InstrContextLog.Trg.logd("updateChannelWaveColor:$value")
        notifySubscribers(DisplayAction.SetBrightness(value))
    }

    fun updateHorizontalRef(index: Int)
    {
        // index is an ordinal into DisplayHorRef.values(); an out-of-range index throws before the
        // preference changes, so nothing is published.
        controller.preference.displayHorRef = DisplayHorRef.values()[index]
        notifySubscribers(DisplayAction.SetHorRef(DisplayHorRef.values()[index]))
    }

    fun updatePosition(value: Int)
    {
        controller.preference.intensity = value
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

        // Created on first access and reused afterwards; with the private constructor, this is the
        // only way to get an instance.
        val instance: DisplaySettings get()
        {
            if (current == null)
                current = DisplaySettings()

            return current!!
        }
    }
}
