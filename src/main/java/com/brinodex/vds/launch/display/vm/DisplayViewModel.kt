/*
 * Keeps four ObservableInt fields and the shared DisplaySettings instance in step both ways.
 * Values are read from settings at construction and again whenever settings report
 * DisplayAction.Ready. A change to a field is pushed back through the matching update call only
 * when it differs from the current setting, so a refresh does not echo writes back into settings.
 */
package com.brinodex.vds.launch.display.vm

import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.display.DisplayAction
import app.display2.DisplaySettings
import app.ui.observeInt

open class DisplayViewModel :ViewModel() {
    private val settings = DisplaySettings.instance

    private val graticuleMode = ObservableInt()
    private val intensity = ObservableInt()
    private val displayType = ObservableInt()
    /**
     * colorLevel is backed by settings.position, and the graticule menu's seek bar writes here.
     */
    private val colorLevel = ObservableInt()

    val intensityObservable: ObservableInt get() = intensity
    val graticuleModeObservable: ObservableInt get() = graticuleMode
    val colorLevelObservable: ObservableInt get() = colorLevel
    val displayTypeObservable: ObservableInt get() = displayType

    init {
        refreshFromSettings()

        settings.subscribe(object : ChangeListener<DisplayAction> {
            override fun onChanged(type: DisplayAction) {
                if (type == DisplayAction.Ready) {
                    refreshFromSettings()
                }
            }
        })

        // Enum settings are compared by ordinal: if horizontalRef is at ordinal 2 and the field
        // becomes 2, no update is sent.
        observeInt(graticuleMode) {
            if (settings.horizontalRef.ordinal != it) {
                settings.updateHorizontalRef(it)
            }
        }

        observeInt(intensity) {
            if (settings.waveColor != it) {
                settings.updateChannelWaveColor(it)
            }
        }

        observeInt(displayType) {

            if (settings.displayMode.ordinal != it) {
                settings.updateDisplayMode(it)
            }
        }

        observeInt(colorLevel) {
            if (settings.position != it) {
                settings.updatePosition(it)
            }
        }
    }


    /**
     * Public so other code can force a resync; the setters fire the observers, whose equality
     * checks then skip the writes.
     */
    fun refreshFromSettings() {
        graticuleMode.set(settings.horizontalRef.ordinal)
        intensity.set(settings.waveColor)
        displayType.set(settings.displayMode.ordinal)
        colorLevel.set(settings.position)
    }
}
