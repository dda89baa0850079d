/*
 * Simulates a running scope without hardware. It listens to the device's acquisition, channel and
 * trigger-change callbacks and keeps four per-channel WaveConfig copies in step with them. While
 * running, a background thread builds a WaveformCollection from those copies and pushes it to the
 * ScopeSource every 50 ms. Trigger level or source changes call updateAlignment, which either
 * marks the edge unaligned, so the loop randomizes levelOffset each frame, or computes a fixed
 * offset from memory depth and an arcsine of the trigger-to-channel distance.
 */
package com.brinodex.vds.launch.scope.flow

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.buffer.PooledShortArray
import com.brinodex.impl.instr.scope.ScopeTriggerImpl
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.PixelDataBuilder
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.voltageRatio
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.util.BitShifts
import com.brinodex.util.Span
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.channel.vm.ChannelListVM as ChannelManageVM
import com.brinodex.vds.launch.mainActivity.vm.BottomMenuScaleViewModel as BottomMenuScaleVM
import com.brinodex.vds.launch.scope.DeviceHostLog
import app.scope.ScopeSource
import scope.core.ProbeChannel
import scope.trigger.TriggerConfig
import unnamed.ScopeWaveform
import unnamed.WaveformCollection
import wave.WaveConfig
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin

/**
 * 虚拟示波器
 */
class ScopeFlowController(
    private val scope: ScopeDevice,//设备的模拟
    private val scopeDataFlowHandler: ScopeSource,
    private val owner: ViewModelStoreOwner
) : ScopeFlow {
    override val flowState: ScopeCallback2 = EMPTY

    /**
     * Run and Stop events toggle this through setRunning; while it is false the loop builds no
     * frames but keeps polling.
     */
    private var running = true
    // declared before init, whose loop and alignment they serve
    @Volatile
    private var looping = false
    /**
     * True when the trigger lies within basePixel of the selected channel; while it is false the
     * loop jitters levelOffset on every pass.
     */
    private var aligned = false
    private val scopeState = scope.settings

    /**
     * The arguments are positional, so voltScaleIndex gets indexOfTimeScale(1) and timeScaleIndex
     * gets indexOfVoltScale(1); either is -1 if no scale entry matches.
     */
    private val waveConfig = GenWaveConfig(
        scopeState.indexOfTimeScale(1),
        scopeState.indexOfVoltScale(1),
        0
    )
    /**
     * Template for every channel: its pixelScale of 250 stays the reference that Scale events
     * divide, and basePixel 1000 bounds alignment.
     */
    private var config = WaveConfig(
        pixels = 25000,
        pixelScale = 250.0,
        pixelScaleOffset = 0,
        basePixel = 1000,
        baseWaveIndex = 0,
        levelOffset = 100
    )

    /**
     * Four independent copies indexed by probeIndex, so a probeIndex outside 0..3 throws; they
     * must be initialized before init because updateAlignment reads them.
     */
    private val channelConfigs = mutableListOf(
        config.copy(), config.copy(), config.copy(), config.copy()
    )
    private val horOffset: HorizontalOffset = HorizontalOffset(0, 0)

    init {
        scope.openDisplay {
            when (it.type) {
                AcquisitionChangeType.Run -> {
                    setRunning(true)
                }

                AcquisitionChangeType.Stop -> {
                    setRunning(false)
                }

                // The new scale is looked up at it.acquisition.channelCount. Rescaling starts from
                // the template rather than each channel's current value, so changes do not
                // compound: old 1 ms and new 2 ms give ratio 2 and pixelScale 250 / 2 = 125.
                AcquisitionChangeType.Scale -> {
                    val timebaseScaleF =
                        scopeState.timebaseScales[it.acquisition.channelCount].valueMs
                    val old =
                        scopeState.timebaseScales[waveConfig.timeScaleIndex].valueMs
                    val ratio = timebaseScaleF / old
                    channelConfigs.forEach { c ->
                        c.pixelScale = config.pixelScale / ratio
                    }
                }

                AcquisitionChangeType.Offset -> {
                    updateAlignment()
                }

                else -> {}
            }
            DeviceHostLog.Demo.logi("${it.type}: $channelConfigs")
        }
        scope.openTrigger {
            when (it.type) {
                // Changes only that probe's channelOffset, for example a ratio of 0.5 gives 1000 ×
                // 0.5 = 500.
                ChannelChangeType.Scale -> {
                    val ratio = scopeState.voltageRatio(
                        waveConfig.voltScaleIndex,
                        it.channel.range
                    )
                    channelConfigs[it.channel.probeIndex].channelOffset =
                        (config.basePixel * ratio).toInt()
                }

                else -> {}
            }
        }
        scope.openSerialDecode {
            when (it.type) {
                TriggerChangeType.Level -> updateAlignment()
                TriggerChangeType.Source -> updateAlignment()
                else -> {}
            }
        }

        initScope()
        startLoop()

        looping = true
        val channelVm: ChannelManageVM =
            ViewModelProvider(owner).get(
                ChannelManageVM::class.java
            )
        val scaleVm: BottomMenuScaleVM =
            ViewModelProvider(owner).get(
                BottomMenuScaleVM::class.java
            )
    }

    /**
     * updateAlignment runs last, so it reads the trigger and timebase settings just applied.
     */
    private fun initScope() {
        scope.reset()
        scope.timebase.setDivisions(waveConfig.timeScaleIndex)
        scope.channelList.items.forEach {
            it.setOffset(waveConfig.voltScaleIndex)
        }
        scope.trigger.type = ScopeTriggerType.Edge

        scope.timebase.setAcquiring(true)

        updateAlignment()
    }

    /**
     * Runs on a new thread until stop clears looping; each pass sleeps 50 ms, so at most about 20
     * frames a second are sent.
     */
    private fun startLoop() {
        looping = true

        thread {
            while (looping) {
                if (running) {
                    //更新边沿是否对齐数据
                    if (!aligned) {
                        // factor lies in 0..99 and is applied to every channel, so an unaligned
                        // edge wanders from frame to frame.
                        val factor = kotlin.random.Random.nextInt(100)
                        channelConfigs.forEach {
                            it.levelOffset = factor
                        }
                    }

                    val launchedProbes =
                        scope.channelList.items.filter { c -> c.isProbeEnabled }
                            .map { probeChannel ->
                                buildWaveform(probeChannel)
                            }

                    scopeDataFlowHandler.channelStates.accept(
                        WaveformCollection(
                            launchedProbes,
                            scope.timebase.sampleCount.toInt(),
                            ScaleMode.Normal
                        )
                    )
                    // A single sweep stops after its frame.
                    if (scope.trigger.isEnabled) {
                        (scope.trigger as? ScopeTriggerImpl)?.single = false
                        scope.timebase.stop()
                    }
                }
                NumberUtils.sleepMillis(50)
            }
        }
    }


    private fun setRunning(value: Boolean) {
        running = value
        scopeDataFlowHandler.setAcquisitionState(if (value) AcquisitionState.Auto else AcquisitionState.Stop)
    }

    /**
     * Copies the channel's adcData, shifts each sample by BitShifts.shiftLeft7Int(channelIndex)
     * and clamps it to ±halfVerticalAdc; a sum of 130 against a limit of 100 becomes 100. The same
     * PixelDataBuilder is passed for both pixel arguments, along with the unshifted base array.
     */
    private fun buildWaveform(c: ProbeChannel): ScopeWaveform {
        val base = channelConfigs[c.probeIndex].adcData
        val left = BitShifts.shiftLeft7Int(c.channelIndex)
        val halfWaveV = scopeState.halfVerticalAdc
        val adcData = ShortArray(base.size) { NumberUtils.clampInt(base[it] + left, -halfWaveV, halfWaveV).toShort() }

        val pixelData = PixelDataBuilder(
            PooledShortArray.ShortArrayFactory(adcData.size).createFrom(adcData),
            Span.FirstSpan(0, 1000),
            Span.SecondSpan(0, base.size),
            0f, 0f
        )

        return ScopeWaveform(
            c.probeIndex,
            c.channelIndex,
            pixelData, pixelData,
            0.0,
            base,
            0f
        )
    }


    /**
     * Measures the selected channel's distance to its trigger threshold. If the magnitude exceeds
     * that channel's basePixel, the edge is unaligned; otherwise both offset parts are recomputed
     * and their sum goes to every channel. That bound also keeps arc within -1..1 for asin.
     */
    private fun updateAlignment() {
        val trigger = scope.trigger
        val channelOffset =
            scope.channelList[trigger.selectedChannel].channelIndex
        val triggerOffset = trigger.thresholds[trigger.selectedChannel].index

        val offsetDelta = (BitShifts.shiftLeft7Int(triggerOffset - channelOffset) * 1.0)
        val offsetDeltaAbs = abs(offsetDelta)

        if (offsetDeltaAbs > channelConfigs[trigger.selectedChannel].basePixel) {
            aligned = false
        } else {
            aligned = true

            horOffset.setHorPart(calcTimeOffset(scope.timebase.memoryDepth).toInt())
            horOffset.setLevelPart(calcHorOffset(trigger, offsetDelta))

            channelConfigs.forEach { config ->
                config.levelOffset = horOffset.totalOffset
            }
        }
    }

    /**
     * Wraps d minus screenHalfWavePix into 0 to mod - 1: with a difference of -30 and pixelScale
     * 250, -30 % 250 is -30, and adding 250 gives 220.
     */
    private fun calcTimeOffset(d: Long): Long {
        var offset = d - scopeState.screenHalfWavePix
        // Uses channel 0 pixelScale; a value below 1 is taken as 1 so the remainder never divides
        // by zero.
        val mod = channelConfigs[0].pixelScale.toInt().coerceAtLeast(1)

        offset %= mod
        if (offset < 0) {
            offset += mod
        }

        return offset.toLong()
    }

    /**
     * Turns offsetDelta / basePixel into an arcsine fraction of pixelScale, bounded by ±pixelScale
     * / 4. With 500, 1000 and 250, asin(0.5) = π/6, so (1/6) × 2 × 250 / 4 ≈ 20.8, truncated to
     * 20.
     */
    private fun calcHorOffset(d: TriggerConfig, offsetDelta: Double): Int {
        val arc = offsetDelta / channelConfigs[d.selectedChannel].basePixel
        val asin = asin(arc)

        val offsetDelta =
            ((asin / PI) * 2 * channelConfigs[d.selectedChannel].pixelScale / 4).toInt()
        DeviceHostLog.Demo.logi("arc: $arc, asin: $asin`, offsetDelta: $offsetDelta")

        return offsetDelta
    }

    /**
     * Only clears looping, so the thread ends after its current pass and sleep; device settings
     * are left as they are.
     */
    override fun stop() {
        looping = false
    }

    override fun setEnabled(enabled: Boolean) = Unit
}
