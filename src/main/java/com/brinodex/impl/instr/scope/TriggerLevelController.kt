/*
 * Keeps a trigger level for one channel as both a pixel index and a voltage. Setting either side
 * converts through PixelConverter and stores both. The pixel is clamped to ±halfMaxVerticalScreen,
 * while the voltage is stored as given. Each pixel update pushes into levelSubject, which is
 * sampled every 20 ms, so postCallback runs at most once per window. reset and enable recompute
 * the pixel from the stored voltage using the channel's current scale.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.ChannelControl
import app.scope.util.getVoltageValue
import app.scope.util.voltagePerDivRaw
import com.brinodex.util.NumberUtils.clampToRange
import com.brinodex.util.NumberUtils.symmetricIntRange
import units.VoltageFormat
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import scope.trigger.TriggerLevel

class TriggerLevelController(
    private val scope: ScopeInstrument,
    private val channel: Int,
    private val postCallback: () -> Unit
) : TriggerLevel {
    private val scopeOption = scope.settings
    private val levelSubject = PublishSubject.create<Any>()
    private val converter = PixelConverter(scope, channel)

    init {
        levelSubject.sample(20, TimeUnit.MILLISECONDS).subscribe {
            postCallback()
        }
    }

    /**
     * This starting pixel is not clamped until the first setMode call.
     */
    private var levelPixel = 150

    private var levelVolt = 0.0 // 0.0 default

    private val levelRange = scopeOption.halfMaxVerticalScreen.symmetricIntRange()
    private val scopeChannels get() = scope.channelList
    private val currentChannel: ChannelControl
        get() {
            return scopeChannels[if (channel < scopeOption.channelSize) channel else 0]
        }

    override var index: Int
        get() = levelPixel
        set(index) {
            // The voltage is computed from the unclamped index before setMode clamps the pixel.
            setThreshold(converter.pixel2Level(index))
            setMode(index)
            InstrContextLog.Trg.logd("scopeTrigger:$index  $voltage")
        }

    override fun setMode(value: Int) {
        levelPixel = convertIndex(value)
        levelSubject.onNext(0)
    }

    override var voltage: Double
        get() = levelVolt
        set(value) {
            setMode(convertVoltageToPixel(value))
            setThreshold(value)
        }

    override val name: String get() = formatLevel(index)

    override fun convertIndex(index: Int): Int {
        return clampToRange(index, levelRange)
    }

    override fun reset() {
        val currentChannel = currentChannel
        val voltS = currentChannel.getVoltageValue(currentChannel.range)
        // Volts per pixel for the current range. Example: 1.0 V over 25 pixels per grid gives
        // 0.04, so a 0.4 V level sits 10 pixels from channelIndex.
        val pixVoltageDouble = voltS / currentChannel.scopeSettings.verticalPixelPerGrid

        InstrContextLog.Trg.logd("pixFollowChannelScale: levelVolt:$voltage")
        InstrContextLog.Trg.logd("pixFollowChannelScale: Voltage:$pixVoltageDouble")
        InstrContextLog.Trg.logd("pixFollowChannelScale: offset:${currentChannel.channelIndex}")
        val mode = convertIndex(currentChannel.channelIndex + (voltage / pixVoltageDouble).toInt())
        setMode(mode)
    }

    fun getChannel(): Int = channel

    override fun setThreshold(threshold: Double) {
        levelVolt = threshold
    }


    override fun enable() {
        // This indexes scopeChannels by channel directly, without the channelSize fallback, while
        // the pixel offset comes from currentChannel.
        val primaryChannel: ChannelControl = scopeChannels[channel]
        val voltageLevelValue = primaryChannel.voltagePerDivRaw
        // toInt truncates toward zero, and setMode clamps the index again after convertIndex.
        val index = (currentChannel.channelIndex + voltage / voltageLevelValue).toInt()
        setMode(convertIndex(index))
    }

    fun convertVoltageToPixel(voltage: Double) = converter.level2Pix(voltage)

    /**
     * The label is the level recomputed from the clamped pixel rather than the stored voltage,
     * followed by the channel unit's name.
     */
    private fun formatLevel(index: Int) = VoltageFormat.formatValue(converter.pixel2Level(index)) + currentChannel.unit2.name
}
