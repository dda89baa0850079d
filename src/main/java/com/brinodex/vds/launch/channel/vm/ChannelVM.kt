/*
 * Mirrors one scope channel as observable fields backed by a ChannelSettings wrapper. Each field
 * has an observer that sends changes to the settings. loadSettings then seeds the fields from the
 * settings, and it runs after those observers are registered. Most observers compare the new value
 * with the current setting first, so seeding does not resend values the settings already hold. The
 * two probe image indices are stored in the plugin preference instead of the channel settings.
 */
package com.brinodex.vds.launch.channel.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.scope.ScopeManager
import app.scope.channel.ChannelControl as ChannelSettings

class ChannelVM(val channel: ChannelControl) : ViewModel() {
    private val channelSettings = ChannelSettings(channel)
    private val plugin = ScopeManager.vdsInstrument.pluginManager.braveRenPlugin

    val displayOn = ObservableBoolean()
    val reverseOn = ObservableBoolean()
    val couplingList = ObservableField<Coupling>()
    val rangeField = ObservableField<ProbeConfig>()
    val probeRatioList = ObservableField<ProbeConfig>()
    val indexField = ObservableField(0)
    val probeImageIndex2 = ObservableInt()
    val probeImageIndex1 = ObservableInt()
    val channelIndex = ObservableInt()
    val unitField = ObservableField<UnitType>()
    val scaleField = ObservableInt()
    val offsetField = ObservableField(0)

    init {
        ScopeManager.scopeInstrument.close()
        observeBoolean(displayOn) {
            // Calls setEnabled only when the value differs, so loadSettings writing the current
            // value back causes no extra call.
            if(channelSettings.isEnabled != it)channelSettings.setEnabled(it)
        }

        observeBoolean(reverseOn) {
            if(channelSettings.isInverted != it) channelSettings.setInverted(it)
        }

        observeObject(couplingList) {
            channelSettings.setCoupling(it)
        }

        observeObject(rangeField) {
            // Probes are compared by index, so a different object with the same index is not
            // applied again.
            if (it.index != channelSettings.probe.index) {
                channelSettings.setProbe(it)
            }
        }

        observeObject(probeRatioList) {
            if (it.index != channelSettings.probeSetting.index) {
                channelSettings.setProbeSetting(it)
            }
        }

        observeInt(channelIndex) {
            channelSettings.setBandwidth(it)
        }
        observeObject(unitField) {
            channelSettings.setUnit(it)
        }

        observeInt(scaleField) {
            // The settings may not take the requested scale. In that case the field is set to the
            // scale actually in effect, and the next pass finds the values equal and stops.
            channelSettings.setScale(it)
            if (channelSettings.scale != it) {
                scaleField.set(channelSettings.scale)
            }
        }

        // Each channel keeps two probe image indices side by side
        observeInt(probeImageIndex1) {
            // For probeIndex 2, the two indices occupy preference slots 4 and 5.
            plugin.preference.channelProbeImageIndex[channel.probeIndex * 2] = it
        }
        observeInt(probeImageIndex2) {
            plugin.preference.channelProbeImageIndex[channel.probeIndex * 2 + 1] = it
        }
        loadSettings()
    }

    /**
     * This is public, so it can be called again to reload every field from the channel settings
     * and the preference.
     */
    fun loadSettings() {
        displayOn.set(channelSettings.isEnabled)
        reverseOn.set(channelSettings.isInverted)
        couplingList.set(channelSettings.coupling)
        rangeField.set(channelSettings.probe)
        probeRatioList.set(channelSettings.probeSetting)
        probeImageIndex1.set(plugin.preference.channelProbeImageIndex[channel.probeIndex * 2])
        probeImageIndex2.set(plugin.preference.channelProbeImageIndex[channel.probeIndex * 2 + 1])
        // channelIndex carries the bandwidth value, matching the Bandwidth case in ChannelListVM.
        channelIndex.set( channelSettings.bandwidth)
        unitField.set(channelSettings.unit)
        scaleField.set(channelSettings.scale)
    }
}
