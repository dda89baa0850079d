/*
 * Turns scope channel samples into a computed math waveform and rescales the result for display.
 * When enabled, each frame from the scope subscription goes through updateFromChannels and
 * calibrate, which convert the raw samples of the channels used by the current RpnEvaluator into
 * voltage arrays and feed them to it. The evaluator's output comes back through the consumer set
 * by subscribeCalibration; applyCalibrationData then picks a volt base if one is pending and maps
 * the values to ADC pixel integers. All persistent settings live in one MathPreference, which
 * release and applyConfig replace as a whole.
 */
package com.brinodex.plugin.math

import app.buffer.PooledIntArray
import app.buffer.mapShorts
import app.either.BooleanConsumer
import app.scope.util.offsetVolts
import app.scope.util.voltagePerDiv
import com.brinodex.instr.ChannelName
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.ChannelCollection
import com.brinodex.instr.scope.ChannelList
import com.brinodex.instr.scope.channelAt
import com.brinodex.instr.scope.channelCount
import com.brinodex.instr.scope.findChannel
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.MathLog
import com.brinodex.plugin.PluginContext
import com.brinodex.plugin.createScopeSubscription
import com.brinodex.util.BitShifts
import com.brinodex.util.NumberUtils
import com.brinodex.util.Span.FirstSpan
import com.brinodex.util.StopWatch
import com.brinodex.util.UnitType
import scope.core.ProbeChannel
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Math channel plugin.
 */
class MathPlugin : BasePlugin<MathCallbackEvent>() {

    override val pluginId: String get() = tag

    private val tag = "MathPlugin"
    private var expression : RpnEvaluator = RpnEvaluator()
    var callback: BooleanConsumer<MathCallbackEvent>? = null
    private var settings = MathPreference()
    /**
     * Starts true, so the first frame whose expression channels are all enabled sends
     * CHANNELCLOSED with 0; after that the event fires only when the state flips.
     */
    private var channelsClosed = true
    var channelA: Int
        get() = settings.factor1
        set(value) {
            settings.factor1 = value
        }
    var channelB: Int
        get() = settings.factor2
        set(value) {
            settings.factor2 = value
        }
    var offset: Float
        get() = settings.offset
        set(value) {
            settings.offset = value
            // Offset and volt base change how the output is scaled, so they recompute at once;
            // channel, mode and expression-text setters wait for the next frame.
            recalcIfNeeded()
        }
    var mode: Int
        get() = settings.sign
        set(value) {
            settings.sign = value
        }
    var isEnabled: Boolean
        get() = settings.switch
        set(value) {
            if (value != settings.switch) {
                settings.switch = value
                // setEnabledState runs only on a real change, but setting true always asks for a
                // fresh volt-base pick, even if already enabled.
                setEnabledState(value)
            }
            if (value) calibrationPending = true
        }
    val operationType: Int
        get() = settings.type
    var voltBaseIndex: Int
        get() = settings.voltbase
        set(value) {
            settings.voltbase = value
            recalcIfNeeded()
        }

    fun setExpressionText(value: String) {
        settings.expression = value
    }

    /**
     * Keyed by the same mode numbers used for operationType 0: 0 and 1 (add, subtract) need
     * matching units, 2 multiplies units and 3 divides them.
     */
    private fun buildLabelMap(): Map<Int, String> = mapOf(
        0 to sameUnitName(channelA, channelB),
        1 to sameUnitName(channelA, channelB),
        2 to combinedUnit(channelA, channelB),
        3 to channelPairName(channelA, channelB),
    )

    private fun buildOperatorMap(chIdA: Int, chIdB: Int): Map<String, String> = mapOf(
        "+" to sameUnitName(chIdA, chIdB),
        "-" to sameUnitName(chIdA, chIdB),
        "*" to combinedUnit(chIdA, chIdB),
        "/" to channelPairName(chIdA, chIdB),
    )

    private fun channelPairName(chIdA: Int, chIdB: Int): String {
        val collection = scope.channelList
        return "${collection[chIdA].unit2.name}/${collection[chIdB].unit2.name}"
    }

    /**
     * Two voltage channels give "VV" and two current channels give "AA"; any other pair, such as V
     * with A, is labelled W.
     */
    private fun combinedUnit(chIdA: Int, chIdB: Int): String {
        val collection = scope.channelList
        val isVoltage = collection[chIdA].unit2 == UnitType.V && collection[chIdB].unit2 == UnitType.V
        val isCurrent = collection[chIdA].unit2 == UnitType.A && collection[chIdB].unit2 == UnitType.A
        return if (isVoltage || isCurrent) {
            "${collection[chIdA].unit2.name}${collection[chIdB].unit2.name}"
        } else {
            UnitType.W.name
        }
    }

    private fun sameUnitName(chIdA: Int, chIdB: Int): String {
        val collection = scope.channelList
        // Units are compared by enum ordinal; a mismatch such as V against A yields "?".
        return if (collection[chIdA].unit2.ordinal == collection[chIdB].unit2.ordinal)
            collection[chIdA].unit2.name
        else
            "?"
    }

    /**
     * Set by unit-changing events and new expressions; checkVoltBase clears it after picking a
     * volt base for the next computed waveform.
     */
    var calibrationPending = false

    var result: MathComputeResult? = null
        private set

    private var calibrationCallback: BooleanConsumer<MathWaveform>? = null

    fun hasDisabledChannel(channels: ChannelCollection<out ProbeChannel>): Boolean =
        expression.channels.any { !channels[it].isProbeEnabled }

    private fun recalcIfNeeded() {
        // Without an enabled timebase or cached frame there is nothing to recompute from, so the
        // change waits for the next live frame.
        if (scope.timebase.isEnabled && pluginContext.cacheStore.isAvailable) {
            updateFromChannels(pluginContext.cacheStore.store)
        }
    }

    private fun updateFromChannels(list: ChannelList) {
        // An expression without channel operands, such as a constant, is still fed once, spanning
        // the full screen width in pixels.
        if (expression.channels.isEmpty()) {
            val divisionPoints = scope.settings.screenAllWavePix
            val config = ScaleConfig(
                scale = 1f,
                divisions = divisionPoints,
                screenRange = FirstSpan(0, divisionPoints)
            )
            expression.feed(SourceDataMap(emptyMap(), config))
            return
        }

        if (hasDisabledChannel(scope.channelList) != channelsClosed) {
            channelsClosed = hasDisabledChannel(scope.channelList)
            callback?.accept(MathCallbackEvent(MathCallbackType.CHANNELCLOSED, if (channelsClosed) 1 else 0))
        }

        val timer = StopWatch().apply { start() }
        // The first channel's screen range stands for the whole frame; the stopwatch reading is
        // not kept.
        if (list.channelCount() > 0) calibrate(list, list.channelAt(0).probe.screenRange)
        timer.apply { stop() }.elapsed()

    }

    private fun calibrate(dataList: ChannelList, screenTimeSpan: FirstSpan) {
        MathLog.Eval.logi("cal")
        dataList.channels.forEach {
            MathLog.Eval.logi("${it.index}")
        }
        MathLog.Eval.logi("Group Chs: ${dataList.channels.joinToString { it.name }}")
        MathLog.Eval.logi("Exp Chs: ${expression.channels.joinToString { "$it" }}")
        // Every operand channel must be in this frame; otherwise the frame is skipped and the
        // evaluator keeps its last output.
        if (expression.channels.any { id -> dataList.findChannel(id) == null }) {
            return
        }
        val currentChannelCollection = scope.channelList
        val channelDataMap = expression.channels.map { id ->
            MathLog.Eval.logi(ChannelName.channelName(id))
            val dataChannel = dataList.findChannel(id) ?: return
            val dataPoints = dataChannel.probe.adData
            MathLog.Eval.logi("screen$screenTimeSpan ${dataPoints.size()}")
            // Volts per ADC count are this channel's volts per division over ADC counts per pixel,
            // read from the live channel settings.
            val adcVoltage = (currentChannelCollection[id].voltagePerDiv / scope.settings.AdcPerPixel).toFloat()
            val offsetVoltage = currentChannelCollection[id].offsetVolts.toFloat()
            MathLog.Eval.logi("adcVoltage$adcVoltage offsetVoltage$offsetVoltage")
            // Each raw sample is scaled to volts and the channel offset is taken off before the
            // result is divided by the constant.
            val backing = dataPoints.mapShorts { (it * adcVoltage - offsetVoltage) / 1_000_000_000_000L }.toFloatArray()
            MathLog.Eval.logi("volt: ${NumberUtils.floatBufferToString(FloatBuffer.wrap(backing), 100)}")
            id to backing
        }.toMap()
        MathLog.Eval.logi("map is empty: " + channelDataMap.isEmpty())
        if (channelDataMap.isEmpty()) return
        // Only the first array is checked, and its length sets the point count for the whole
        // config.
        if (channelDataMap.values.first().isEmpty()) return

        MathLog.TestThread.logi(expression.tokens.toInfoString())

        val config = ScaleConfig(
            scale = 1f,
            divisions = channelDataMap.values.first().size,
            screenRange = screenTimeSpan,
            position = offsetPixels,
            offset = voltBaseIndex,
            unit = buildDisplayName()
        )

        // When mode 3 (division) uses the same channel twice, the quotient is fed as an array of
        // ones, which avoids dividing samples by zero.
        if (channelA == channelB) {
            if (mode == 3) {
                val ones = FloatArray(config.divisions) { 1f }
                expression.feed(
                    SourceDataMap(
                        data = mapOf(channelA to ones),
                        context = config
                    )
                )
                return
            }
        }

        expression.feed(
            SourceDataMap(
                data = channelDataMap,
                context = config
            )
        )

    }

    private fun replaceExpression(replacement: RpnEvaluator) {
        // The old evaluator is completed before the swap, and the stored consumer is subscribed
        // again so output keeps reaching applyCalibrationData.
        expression.complete()

        expression = replacement

        //rebuild callback
        calibrationCallback?.let { expression.subscribe(it) }

    }


    fun subscribeCalibration(cb: BooleanConsumer<MathComputeResult>) {
        // The consumer is kept in calibrationCallback, so replaceExpression can move it onto a new
        // evaluator.
        calibrationCallback = BooleanConsumer<MathWaveform> { e ->
            applyCalibrationData(e, cb)
        }.also {
            expression.subscribe(it)
        }
    }

    private fun checkVoltBase(buf : FloatArray) {
        if (calibrationPending) {
            // Headroom is 4.6 divisions above and below the offset; with max 2.3 V, min -2.3 V and
            // offset 0, topDiv is 0.5 and bottomDiv is -0.5.
            val topDiv = buf.maxOrNull()!! / (4.6 - offset)
            val bottomDiv = buf.minOrNull()!! / (offset + 4.6)

            // count the volt bases that still fit the waveform on screen
            var i = 0
            for (base in MATH_VOLT_BASE.values()) {
                val second = base.value
                // Counting stops at the first base whose value is below topDiv or below
                // -bottomDiv; with the numbers above, a base of 1 fits and 0.2 stops the count.
                if (second < topDiv || -second > bottomDiv) break
                i++
            }

            println("math calvoltbase $i $topDiv $bottomDiv")


            calibrationPending = false
            // The reported index is the last base that fit, or 0 when even the first one did not.
            callback?.accept(MathCallbackEvent(MathCallbackType.VOLTBASE, if (i != 0) i - 1 else i))
        }
    }

    private fun applyCalibrationData(e: MathWaveform, cb: BooleanConsumer<MathComputeResult>) {
        checkVoltBase(e.values)
        val uiSelectVoltBase = MATH_VOLT_BASE.values()[voltBaseIndex].value //选择的垂直档位

        // With a 2 V base and 100 ADC counts per division, each count is 0.02 V; an offset of 0.5
        // divisions adds 1.0 V, so a value of 1.0 becomes 100 before BitShifts.shiftRight7Int.
        val adcVoltage_V = uiSelectVoltBase / scope.settings.verticalAdcPerDiv

        val offsetMath = uiSelectVoltBase * offset

        MathLog.Eval.logi("adcVoltage_V" + adcVoltage_V + " offsetMath" + offsetMath)
        val floatBufferToString = NumberUtils.floatBufferToString(FloatBuffer.wrap(e.values), 100)
        MathLog.Eval.logi("e.data: $floatBufferToString")

        val backing = e.values.map {
            BitShifts.shiftRight7Int(((it + offsetMath) / adcVoltage_V).toInt())
        }.toIntArray()
        MathLog.Eval.logi("after cal ${e.context.screenRange} ${backing.size}")
        MathLog.Eval.logi("adcPix: ${NumberUtils.intBufferToString(IntBuffer.wrap(backing), 100)}")

        // The pooled array is kept as result and handed to the subscriber, so both see the same
        // instance.
        val pooled = PooledIntArray.IntArrayFactory(backing.size).createFrom(backing)
        val calibratedResult = MathComputeResult(pooled, e.context)

        result = calibratedResult
        cb.accept(calibratedResult)
    }

    fun buildDisplayName(): String {
        return when (operationType) {
            1 -> {
                // Only a three-token postfix form of two operands and one operator is labelled;
                // longer expressions show the generic unit.
                if (expression.tokens.size != 3) return UnitType.U.name
                val token0 = expression.tokens[0]
                val token1 = expression.tokens[1]
                val operator = expression.tokens[2]
                if (token0 is OperandToken.ChannelIdToken && token1 is OperandToken.ChannelIdToken && operator is BiOperator) {
                    buildOperatorMap(token0.id, token1.id)[operator.value].toString()
                } else if (token0 is OperandToken.ChannelIdToken && token1 is NumericToken && operator is BiOperator) {
                    scope.channelList[token0.id].unit2.name
                } else if (token0 is NumericToken && token1 is OperandToken.ChannelIdToken && operator is BiOperator) {
                    scope.channelList[token1.id].unit2.name
                } else {
                    UnitType.U.name
                }
            }

            0 -> {
                // The simple two-channel mode takes its label from the mode index.
                buildLabelMap()[mode].toString()
            }

            else -> UnitType.U.name
        }
    }
    val offsetPixels: Int
        get() = (offset * scope.settings.verticalPixelPerGrid).toInt()

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
        scope.openTrigger { e ->
            if (e.type == ChannelChangeType.Display) return@openTrigger
            if (e.type == ChannelChangeType.Scale && expression.channels.contains(e.channel.probeIndex)) {
                calibrationPending = true
            }
            if (e.type == ChannelChangeType.ProbeAttenuation && expression.channels.contains(e.channel.probeIndex)) {
                calibrationPending = true
            }
        }
        // Frames are processed only while enabled; the 10 is passed through to
        // createScopeSubscription.
        scope.createScopeSubscription({ e -> if (isEnabled) updateFromChannels(e.frameWaveform) }, 10)
    }

    override fun release() {
        val old = isEnabled
        // Settings go back to defaults without calling setEnabledState, and listeners get RESET
        // with 1 to reload their state.
        settings = MathPreference()
        MathLog.Box.logi("boxDisplay $old != $isEnabled")
        callback?.accept(MathCallbackEvent(MathCallbackType.RESET, 1))
    }

    override fun applyConfig(configString: String?) {
        // A null string keeps the current settings, but listeners still get RESET with 0.
        configString?.let { settings = MathPreference.fromJson(it) }
        callback?.accept(MathCallbackEvent(MathCallbackType.RESET, 0))
    }

    override fun serializeConfig(): String = settings.toJson()


    fun applyExpression(suffix: RpnEvaluator, infix: TokenList) {
        replaceExpression(suffix)
        callback?.accept(MathCallbackEvent(MathCallbackType.EXPRESSION))
        // A new expression may give a new range, so a volt base is picked again and the current
        // cached frame is recomputed when one is available.
        calibrationPending = true
        recalcIfNeeded()
    }

    companion object
}
