/*
 * Defines the display commands and events sent to listeners: four subclasses each carry one value,
 * and Ready is a singleton with no payload.
 */
package app.display

import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode

sealed class DisplayAction {
    class SetHorRef(val displayHorRef: DisplayHorRef) : DisplayAction()
    class SetBrightness(val intensity: Int) : DisplayAction()
    class SetMode(val model: DisplayMode) : DisplayAction()
    class SetIntensity(val intensity: Int) : DisplayAction()

    object Ready : DisplayAction()
}
