package com.brinodex.plugin.math

import app.buffer.PooledIntArray
import buffer.mapShorts
import app.either.BooleanConsumer
import util.getOffsetVolts
import util.getVoltsPerDivision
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

    override fun getPluginId(): String = tag

    private val tag = "MathPlugin"
    private var expression : RpnEvaluator = RpnEvaluator()
    var callback: BooleanConsumer<MathCallbackEvent>? = null
    private var settings = TriggerState()
    private var channelsClosed = true
    var channelA: Int
        get() = settings.channelA
        set(value) {
            settings.channelA = value
        }
    var channelB: Int
        get() = settings.channelB
        set(value) {
            settings.channelB = value
        }
    var offset: Float
        get() = settings.offset
        set(value) {
            settings.offset = value
            // While running with a ready cache, offset changes recompute at once.
            recalcIfNeeded()
        }
    var mode: Int
        get() = settings.mode
        set(value) {
            settings.mode = value
        }
    var isEnabled: Boolean
        get() = settings.enabled
        set(value) {
            // setEnabledState runs only on an actual change.
            if (value != settings.enabled) {
                settings.enabled = value
                setEnabledState(value)
            }
            // Enabling requests a fresh volt-base check even when already enabled.
            if (value) calibrationPending = true
        }
    val operationType: Int
        get() = settings.operationType
    var voltBaseIndex: Int
        get() = settings.voltBaseIndex
        set(value) {
            settings.voltBaseIndex = value
            recalcIfNeeded()
        }

    fun setExpressionText(value: String) {
        settings.expressionText = value
    }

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
        val collection = scope.channelCollection
        return "${collection[chIdA].unit2.name}/${collection[chIdB].unit2.name}"
    }

    private fun combinedUnit(chIdA: Int, chIdB: Int): String {
        val collection = scope.channelCollection
        // V*V and A*A combine their names; any other pair is labelled W.
        val isVoltage = collection[chIdA].unit2 == UnitType.V && collection[chIdB].unit2 == UnitType.V
        val isCurrent = collection[chIdA].unit2 == UnitType.A && collection[chIdB].unit2 == UnitType.A
        return if (isVoltage || isCurrent) {
            "${collection[chIdA].unit2.name}${collection[chIdB].unit2.name}"
        } else {
            UnitType.W.name
        }
    }

    private fun sameUnitName(chIdA: Int, chIdB: Int): String {
        val collection = scope.channelCollection
        // Mixed units give "?".
        return if (collection[chIdA].unit2.ordinal == collection[chIdB].unit2.ordinal)
            collection[chIdA].unit2.name
        else
            "?"
    }

    var calibrationPending = false

    var result: MathComputeResult? = null
        private set

    private var calibrationCallback: BooleanConsumer<MathWaveform>? = null

    fun hasDisabledChannel(channels: ChannelCollection<out ProbeChannel>): Boolean =
        expression.channels.any { !channels[it].isProbeEnabled }

    private fun recalcIfNeeded() {
        if (scope.acquisition.isRunning && context.cache.isReady) {
            updateFromChannels(context.cache.channels)
        }
    }

    private fun updateFromChannels(list: ChannelList) {
        // With no channel operands, an empty map is fed, using the point count as both the screen
        // size and the span.
        if (expression.channels.isEmpty()) {
            val divisionPoints = scope.scopeSettings.pointCount
            val config = ScaleConfig(
                volPerDiv = 1f,
                screenVol = divisionPoints,
                screenTimeSpan = FirstSpan(0, divisionPoints)
            )
            expression.feed(SourceDataMap(emptyMap(), config))
            return
        }

        // channelsClosed starts true, so the first frame with all operands enabled also sends an
        // event (value 0).
        if (hasDisabledChannel(scope.channelCollection) != channelsClosed) {
            channelsClosed = hasDisabledChannel(scope.channelCollection)
            callback?.accept(MathCallbackEvent(MathCallbackType.CHANNELCLOSED, if (channelsClosed) 1 else 0))
        }

        val timer = StopWatch().apply { start() }
        if (list.channelCount > 0) calibrate(list, list.channelAt(0).probe.span)
        timer.apply { stop() }.elapsedTime

    }

    private fun calibrate(dataList: ChannelList, screenTimeSpan: FirstSpan) {
        MathLog.Eval.logi("cal")
        dataList.channels.forEach {
            MathLog.Eval.logi("${it.index}")
        }
        MathLog.Eval.logi("Group Chs: ${dataList.channels.joinToString { it.name }}")
        MathLog.Eval.logi("Exp Chs: ${expression.channels.joinToString { "$it" }}")
        // Skips the frame when any operand channel is absent, so the previous result stays.
        if (expression.channels.any { id -> dataList.findChannel(id) == null }) {
            return
        }
        val currentChannelCollection = scope.channelCollection
        val channelDataMap = expression.channels.map { id ->
            MathLog.Eval.logi(ChannelName.channelName(id))
            // This return leaves calibrate, not just the lambda.
            val dataChannel = dataList.findChannel(id) ?: return
            val dataPoints = dataChannel.probe.data
            MathLog.Eval.logi("screen$screenTimeSpan ${dataPoints.size}")
            val adcVoltage = getVoltsPerDivision(currentChannelCollection[id]).toFloat()
            val offsetVoltage = getOffsetVolts(currentChannelCollection[id]).toFloat()
            MathLog.Eval.logi("adcVoltage$adcVoltage offsetVoltage$offsetVoltage")
            // Raw sample to volts; for example, a sample of 100 at 2e10 per step with offset 0
            // gives 2.0.
            val backing = dataPoints.mapShorts { (it * adcVoltage - offsetVoltage) / 1_000_000_000_000L }.toFloatArray()
            MathLog.Eval.logi("volt: ${NumberUtils.floatBufferToString(FloatBuffer.wrap(backing), 100)}")
            id to backing
        }.toMap()
        MathLog.Eval.logi("map is empty: " + channelDataMap.isEmpty())
        if (channelDataMap.isEmpty()) return
        // Only the first channel's length is checked; it sets screenVol.
        if (channelDataMap.values.first().isEmpty()) return

        MathLog.TestThread.logi(expression.tokens.toInfoString())

        val config = ScaleConfig(
            volPerDiv = 1f,
            screenVol = channelDataMap.values.first().size,
            screenTimeSpan = screenTimeSpan,
            volOffset = offsetPixels,
            voltBaseIndex = voltBaseIndex,
            labelName = buildDisplayName()
        )

        // Mode 3 shares its label builder with "/"; for that mode with one channel on both sides,
        // a run of ones is fed instead of the samples.
        if (channelA == channelB) {
            if (mode == 3) {
                val ones = FloatArray(config.divisions) { 1f }
                expression.feed(
                    SourceDataMap(
                        map = mapOf(channelA to ones),
                        scaleConfig = config
                    )
                )
                return
            }
        }

        expression.feed(
            SourceDataMap(
                map = channelDataMap,
                scaleConfig = config
            )
        )

    }

    private fun replaceExpression(replacement: RpnEvaluator) {
        // The old evaluator is completed before the swap, and the stored callback is resubscribed
        // so results keep flowing.
        expression.complete()

        expression = replacement

        //rebuild callback
        calibrationCallback?.let { expression.subscribe(it) }

    }


    fun subscribeCalibration(cb: BooleanConsumer<MathComputeResult>) {
        // The wrapper is kept so replaceExpression can resubscribe it.
        calibrationCallback = BooleanConsumer<MathWaveform> { e ->
            applyCalibrationData(e, cb)
        }.also {
            expression.subscribe(it)
        }
    }

    private fun checkVoltBase(buf : FloatArray) {
        if (calibrationPending) {
            // Height of the waveform in units of headroom above and below the offset; for example,
            // a max of 9 with offset 1.6 gives 9 / 3.0 = 3. An empty buffer throws here.
            val topDiv = buf.maxOrNull()!! / (4.6 - offset)
            val bottomDiv = buf.minOrNull()!! / (offset + 4.6)

            // count the volt bases that still fit the waveform on screen
            var i = 0
            for (base in MATH_VOLT_BASE.values()) {
                val second = base.value
                // Counting stops at the first base that fails either bound, so no later base is
                // tested.
                if (second < topDiv || -second > bottomDiv) break
                i++
            }

            println("math calvoltbase $i $topDiv $bottomDiv")


            // Cleared here so the check runs once per request rather than on every frame.
            calibrationPending = false
            // Reports the last base that passed, or 0 when none passed.
            callback?.accept(MathCallbackEvent(MathCallbackType.VOLTBASE, if (i != 0) i - 1 else i))
        }
    }

    private fun applyCalibrationData(e: MathWaveform, cb: BooleanConsumer<MathComputeResult>) {
        checkVoltBase(e.data)
        // voltBaseIndex must index MATH_VOLT_BASE, or this throws.
        val uiSelectVoltBase = MATH_VOLT_BASE.values()[voltBaseIndex].value //选择的垂直档位

        val adcVoltage_V = uiSelectVoltBase / scope.scopeSettings.adcScale

        val offsetMath = uiSelectVoltBase * offset

        MathLog.Eval.logi("adcVoltage_V" + adcVoltage_V + " offsetMath" + offsetMath)
        val floatBufferToString = NumberUtils.floatBufferToString(FloatBuffer.wrap(e.data), 100)
        MathLog.Eval.logi("e.data: $floatBufferToString")

        val backing = e.data.map {
            // Volts to ADC steps: (v + base*offset) * adcScale / base; for example, adcScale 100,
            // base 1, offset 0, v 0.5 gives 50 before the shift.
            BitShifts.shiftRight7Int(((it + offsetMath) / adcVoltage_V).toInt())
        }.toIntArray()
        MathLog.Eval.logi("after cal ${e.scale.screenRange} ${backing.size}")
        MathLog.Eval.logi("adcPix: ${NumberUtils.intBufferToString(IntBuffer.wrap(backing), 100)}")

        val pooled = PooledIntArray.Builder(backing.size).buildWith(backing)
        val calibratedResult = MathComputeResult(pooled, e.scale)

        // Stored before the callback so cb can read result.
        result = calibratedResult
        cb.accept(calibratedResult)
    }

    private fun buildDisplayName(): String {
        return when (operationType) {
            1 -> {
                // Operation type 1 expects exactly operand, operand, operator; anything else is
                // labelled U.
                if (expression.tokens.size != 3) return UnitType.U.name
                val token0 = expression.tokens[0]
                val token1 = expression.tokens[1]
                val operator = expression.tokens[2]
                if (token0 is OperandToken.ChannelIdToken && token1 is OperandToken.ChannelIdToken && operator is BiOperator) {
                    // An operator not in the map yields the text "null".
                    buildOperatorMap(token0.id, token1.id)[operator.value].toString()
                } else if (token0 is OperandToken.ChannelIdToken && token1 is NumericToken && operator is BiOperator) {
                    scope.channelCollection[token0.id].unit2.name
                } else if (token0 is NumericToken && token1 is OperandToken.ChannelIdToken && operator is BiOperator) {
                    scope.channelCollection[token1.id].unit2.name
                } else {
                    UnitType.U.name
                }
            }

            0 -> {
                // A mode outside 0..3 yields the text "null".
                buildLabelMap()[mode].toString()
            }

            else -> UnitType.U.name
        }
    }
    /**
     * Offset in divisions to pixels, truncated toward zero; for example, 1.5 at 25 pixels per
     * division gives 37.
     */
    val offsetPixels: Int
        get() = (offset * scope.scopeSettings.pixelsPerDivision).toInt()

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
        scope.subscribeChannelChange { e ->
            if (e.type == ChannelChangeType.Display) return@subscribeChannelChange
            // Scale or attenuation changes on an operand channel invalidate the chosen volt base.
            if (e.type == ChannelChangeType.Scale && expression.channels.contains(e.channel.channelIndex)) {
                calibrationPending = true
            }
            if (e.type == ChannelChangeType.ProbeAttenuation && expression.channels.contains(e.channel.channelIndex)) {
                calibrationPending = true
            }
        }
        // Frames are evaluated only while enabled.
        scope.createScopeSubscription({ e -> if (isEnabled) updateFromChannels(e.frameWaveform) }, 10)
    }

    override fun release() {
        val old = isEnabled
        // Settings return to defaults; old is used only for the log.
        settings = TriggerState()
        MathLog.Box.logi("boxDisplay $old != $isEnabled")
        callback?.accept(MathCallbackEvent(MathCallbackType.RESET, 1))
    }

    override fun applyConfig(configString: String?) {
        // A null config keeps the current settings but still sends RESET.
        configString?.let { settings = TriggerState.parse(it) }
        callback?.accept(MathCallbackEvent(MathCallbackType.RESET, 0))
    }

    override fun serializeConfig(): String = settings.serialize()


    fun applyExpression(suffix: RpnEvaluator, infix: TokenList) {
        replaceExpression(suffix)
        callback?.accept(MathCallbackEvent(MathCallbackType.EXPRESSION))
        // Set before recalc so the recomputed frame runs the volt-base check.
        calibrationPending = true
        recalcIfNeeded()
    }

    companion object
}
