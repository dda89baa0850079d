/*
 * Pushes one Alternative from the automotive launch config onto the live scope, trigger, decode,
 * measurement, cursor and sampling models. The instance reads its model references from
 * ScopeManager and CursorController once, when it is built, so ScopeManager must be ready before
 * the first getInstance call. applyAlternative is the only public method that writes, and it runs
 * the private apply steps in a fixed order. getLaunchSource and getLaunchTable only expose
 * AutomotiveConfigs data.
 */
package app.automotive.net

import app.cursor3.CursorController
import app.torvitia.TorviTiaPlugin
import app.torvitia.TorviTiaPreference
import com.brinodex.cursor.CursorLineType
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ProbeType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.measure.MeasureItem
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.plugin.measure.MeasurePlugin
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.automotive.Alternative
import com.brinodex.vds.launch.automotive.AutoOscConfig
import com.brinodex.vds.launch.automotive.AutomotiveConfigs
import com.brinodex.vds.launch.automotive.CursorConfig
import com.brinodex.vds.launch.automotive.TorviTiaConfig
import com.brinodex.vds.launch.automotive.TriggerConfig
import com.brinodex.vds.launch.scope.ScopeManager

class ScopeConfigApplier {
    companion object {
        private var instance: ScopeConfigApplier? = null
        /**
         * Created on first call; every later call returns that same object.
         */
        fun getInstance(): ScopeConfigApplier {
            if (instance == null)
                instance = ScopeConfigApplier()
            return instance!!
        }
    }

    /**
     * Evaluated once at construction, so later calls use these references rather than reading
     * ScopeManager again.
     */
    private val scopeModel: ScopeDevice = ScopeManager.scopeInstrument
    private val triggerModel = ScopeManager.scopeInstrument.trigger
    private val decodeModel = ScopeManager.scopeInstrument.acquisition
    private val measureModel: MeasurePlugin = ScopeManager.vdsInstrument.pluginManager.measurePlugin
    private val sampleModel: TorviTiaPlugin =
        ScopeManager.vdsInstrument.pluginManager.torviTiaPlugin
    private val cursorController: CursorController = CursorController.getInstance()

    fun getLaunchSource(): AutoOscConfig = AutomotiveConfigs.config

    fun getLaunchTable() = AutomotiveConfigs.textLookup

    private fun applyChannels(obj: Alternative) {
        // Every channel is switched off first, so only the listed indices stay enabled; selection
        // [0, 2] leaves channels 0 and 2 on and all others off.
        scopeModel.channelList.items.forEach { it.setEnabled(false) }
        obj.commonConfig.channelSelection.forEach {
            scopeModel.channelList.items[it].setEnabled(true)
        }
        // Settings are applied by channel number whether or not that channel was selected, so a
        // disabled channel can still be configured.
        obj.channelConfigs.forEach {
            val ch = scopeModel.channelList.items[it.number]
            ch.setBandwidth(it.offset)
            // Coupling and unit are mapped by ordinal, so the config enums must list their
            // constants in the same order as Coupling and UnitType; an ordinal past the end
            // throws.
            ch.setCoupling(Coupling.values()[it.couple.ordinal])
            val unit = UnitType.values()[it.probeType.ordinal]
            ch.setUnit(unit)
            // indexOf returns the position of the rate in the probe list, for example rate 10
            // finds 10.0, or -1 when it is absent, and that value goes into ProbeConfig unchanged.
            val scales = scopeModel.settings.probes
            when (unit) {
                UnitType.V -> {
                    ch.setProbe(
                        ProbeConfig(
                            it.probeRate.toDouble(), ProbeType.Common, scales.indexOf(it.probeRate.toDouble())
                        )
                    )
                }
                // Only current channels use setProbeFine; voltage and all other units take the
                // same ProbeConfig through setProbe.
                UnitType.A -> {
                    ch.setProbeFine(
                        ProbeConfig(
                            it.probeRate.toDouble(), ProbeType.Common, scales.indexOf(it.probeRate.toDouble())
                        )
                    )
                }
                else -> {
                    ch.setProbe(
                        ProbeConfig(
                            it.probeRate.toDouble(), ProbeType.Common, scales.indexOf(it.probeRate.toDouble())
                        )
                    )
                }
            }
            ch.setInverted(it.invert)
            ch.setRange(it.bandWidth)
            ch.setOffset(it.voltScale)
        }
    }

    private fun applyDisplay(obj: Alternative) {
        scopeModel.timebase.setPosition(obj.commonConfig.depth)
        scopeModel.timebase.setDivisions(obj.commonConfig.timeScale)
        scopeModel.timebase.setOffset(obj.commonConfig.offset)
    }

    private fun applyCursors(obj: CursorConfig) {
        // Each axis is enabled before its two lines are positioned.
        cursorController.setXEnabled(obj.horCursorSwitch)
        cursorController.setLinePosition(obj.x1LineValue, CursorLineType.X1)
        cursorController.setLinePosition(obj.x2LineValue, CursorLineType.X2)
        cursorController.setYEnabled(obj.verCursorSwitch)
        cursorController.setLinePosition(obj.y1LineValue, CursorLineType.Y1)
        cursorController.setLinePosition(obj.y2LineValue, CursorLineType.Y2)
    }

    private fun applyMeasureTypes(obj: Alternative) {
        // Channel items come before delay items, and both reach the plugin in a single call.
        val list = mutableListOf<MeasureItem>()
        list.addAll(obj.commonConfig.measureItemChannelList)
        list.addAll(obj.commonConfig.measureItemDelayList)
        InstrContextLog.Trg.logd("setMeasureType:" + obj.commonConfig.measureItemChannelList)
        InstrContextLog.Trg.logd("setMeasureType:" + obj.commonConfig.measureItemDelayList)
        measureModel.setItemsAndNotify(list)
    }

    private fun applySampling(obj: TorviTiaConfig) {
        val pref = TorviTiaPreference(
            obj.switch,
            obj.cylinderNum,
            obj.angle,
            obj.firstLineValue,
            obj.lastLineValue
        )
        sampleModel.replacePref(pref)
    }

    private fun applyTrigger(obj: TriggerConfig) {
        triggerModel.type = obj.triggerType
        triggerModel.slopeSettings.slope = obj.triggerEdgeSlope
        triggerModel.coupling = obj.coupling
        triggerModel.selectedChannel = obj.triggerSource
        // The modifier is always forced to Auto, whatever the config holds.
        triggerModel.modifier = ScopeTriggerModifier.Auto
        // This must follow the selectedChannel assignment; otherwise the level would land on the
        // previously selected channel's threshold.
        triggerModel.thresholds[triggerModel.selectedChannel].index = obj.triggerLevel

        // The enabled flag is always written, but bus settings change only when it is on, so
        // turning decoding off keeps the earlier bus settings.
        decodeModel.subChannel.isEnabled = obj.s1Switch
        if (obj.s1Switch) {
            decodeModel.subChannel.busType = obj.s1Type
            // Bus types other than LIN and CAN get busType set but no signal, source, baud or
            // level.
            when (obj.s1Type) {
                BusType.LIN -> {
                    decodeModel.subChannel.linSettings.apply {
                        signalType = obj.s1LINSType
                        offset = obj.s1LinSource
                        baud = obj.s1LinBaudConfig
                    }
                    // busLevel is stored on the threshold of the LIN source channel.
                    decodeModel.getThresholds()[decodeModel.subChannel.linSettings.offset].index = obj.busLevel
                }
                BusType.CAN -> {
                    decodeModel.subChannel.canSettings.apply {
                        this.signalType = obj.s1CANSType
                        offset = obj.s1CanSource
                        baud = obj.s1CanBaudConfig
                    }
                    // The offset is read back after the apply block, so the level goes to the
                    // threshold of the newly set CAN source.
                    decodeModel.getThresholds()[decodeModel.subChannel.canSettings.offset].index = obj.busLevel
                }
                else -> {}
            }
        }
    }

    /**
     * Steps run in this order with no rollback; if a later step throws, for example on a bad
     * channel index, the earlier steps stay applied.
     */
    fun applyAlternative(alternative: Alternative) {
        applyDisplay(alternative)
        applyChannels(alternative)
        applyTrigger(alternative.triggerConfig)
        applyMeasureTypes(alternative)
        applyCursors(alternative.cursorConfig)
        applySampling(alternative.torviTiaConfig)
    }
}
