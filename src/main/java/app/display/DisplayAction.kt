package app.display

import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode

sealed class DisplayAction {
    class SetHorRef(displayHorRef: DisplayHorRef) : DisplayAction()
    class SetBrightness(intensity: Int) : DisplayAction()
    class SetMode(val model: DisplayMode) : DisplayAction()
    class SetIntensity(val intensity: Int) : DisplayAction()

    object Ready : DisplayAction()
}
