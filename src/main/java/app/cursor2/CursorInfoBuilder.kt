/*
 * Turns cursor positions from CursorLocalData into label strings for the cursor readout, returned
 * as NormalCursorInfo. getCursorInfo reads the selected channel from RuntimeConfig and sends it to
 * a builder for a live channel, a math waveform, an FFT view or a stored reference. Channel and
 * math builders share formatXLabels for time labels. Y values pass through convertVoltage or
 * convertDelta to reach the display unit. Cases with no usable data return an all-empty
 * NormalCursorInfo.
 */
package app.cursor2

import app.analysis.MathSettings
import app.analysis.Timebase
import app.cursor.CursorLocalData
import app.reference2.ReferenceManager
import app.scope.util.timebaseOffset
import app.scope.util.voltagePerDivRaw
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.fft.FFT_HORIZONTAL
import com.brinodex.plugin.math.MATH_VOLT_BASE
import com.brinodex.util.Quadruple
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import kotlin.math.abs
import units.FrequencyValue
import units.NanoVValue
import units.PicoSValue
import units.PicoScaleUnitsV
import units.PicoVValue
import units.UnitValue
import units.minus
import units.periodToFrequency
import units.powerToMagnitude
import units.powerToResistance
import units.powerToVoltage
import units.voltageToCurrent
import units.voltageToPowerValue
import units.voltageToScaled

/**
 * The scope supplies the live channel list and horizontal settings, and it is read fresh on each
 * call.
 */
class CursorInfoBuilder(private val scope: ScopeDevice) {
    private val referenceStore: ReferenceManager = ReferenceManager.getInstance()
    /**
     * Both singletons are captured once at construction; MathController's scaleIndex,
     * activeSetting, mathLabel and mathType are read only when Math is selected.
     */
    private val mathModel: MathController = MathController.getInstance()

    /**
     * 通用X轴标签生成
     * @param sampleRange 采样点范围对 (startSample, endSample)
     * @param tb 水平时基控制参数
     * @param isScrollMode 是否滚动模式
     * @return 四元组(X1标签, X2标签, 差值标签, 频率倒数标签)
     */
    private fun formatXLabels(
        sampleRange: Pair<Int, Int>,
        tb: HorizontalControl,
        isScrollMode: Boolean
    ): Quadruple<String, String, String, String> {
        // The delta is the absolute difference, so swapping the cursors gives the same △X, and
        // 1/△X turns that period into a frequency.
        val (x1,x2)=computeXValues(isScrollMode, tb, sampleRange)

        val xd = (x1.minus(x2)).abs() as PicoSValue
        return Quadruple(
            "X1:$x1", "X2:$x2", "△X:$xd",
            "1/△X:${xd.periodToFrequency()}"
        )
    }

    /**
     * Each X is (memory depth − sample index) × time step. In scroll mode the depth and step come
     * from tb.timebase, otherwise from tb.memoryDepth and timebaseOffset. Example: depth 1000,
     * sample 200, step 5 gives 800 × 5 = 4000, shown as PicoSValue(4000); toLong truncates any
     * fraction.
     */
    private fun computeXValues(isScrollMode: Boolean, tb: HorizontalControl, sampleRange: Pair<Int, Int>): Pair<PicoSValue, PicoSValue> {
        val x1 = if (isScrollMode) {
            (tb.timebase.memoryDepth - sampleRange.first) * tb.timebase.timeBase
        } else {
            (tb.memoryDepth - sampleRange.first) * tb.timebaseOffset
        }

        val x2 = if (isScrollMode) {
            (tb.timebase.memoryDepth - sampleRange.second) * tb.timebase.timeBase
        } else {
            (tb.memoryDepth - sampleRange.second) * tb.timebaseOffset
        }
        return Pair(PicoSValue(x1.toLong()), PicoSValue(x2.toLong()))
    }

    /**
     * Y轴公共标签生成
     * @param cursorValues Pair(Y1值, Y2值)
     * @param cd 当前通道配置
     * @return Triple(Y1标签, Y2标签, 差值标签)
     */
    private fun formatYLabels(
        cursorValues: Pair<Int, Int>,
        cd: ChannelControl
    ): Triple<String, String, String> {
        val (y1, y2, yd) = computeYValues(cursorValues, cd)
        return Triple("Y1:$y1", "Y2:$y2", "△Y:$yd")
    }

    /**
     * The raw Y is the cursor position minus cd.channelIndex, times voltagePerDivRaw. For example,
     * position 120, index 100 and scale 10 give 200.
     */
    private fun computeYValues(cursorValues: Pair<Int, Int>, cd: ChannelControl): Triple<String, String, String> {
        // 计算基础电压值
        val baseVolt1 = (cursorValues.first - cd.channelIndex).toDouble() * cd.voltagePerDivRaw
        val baseVolt2 = (cursorValues.second - cd.channelIndex).toDouble() * cd.voltagePerDivRaw

        // 处理极大电压值（超过最大刻度时转nV）
        val y1Value = if (abs(baseVolt1) > PicoScaleUnitsV.provider.createUnits().values.last().unitRatio) {
            convertVoltage(NanoVValue((baseVolt1/1000).toLong()) , cd.unit2)
        } else {
            convertDelta(PicoVValue(baseVolt1.toLong()), cd.unit2)
        }
        val y2Value = if (abs(baseVolt2) > PicoScaleUnitsV.provider.createUnits().values.last().unitRatio) {
            convertVoltage(NanoVValue((baseVolt2/1000).toLong()) , cd.unit2)
        } else {
            convertDelta(PicoVValue(baseVolt2.toLong()), cd.unit2)
        }

        // 计算电压差
        val yd = (y1Value.minus(y2Value)).abs()

        // The delta comes from the already converted values, so it is in the display unit and does
        // not depend on cursor order.
        return Triple(y1Value.toString(), y2Value.toString(), yd.toString())
    }

    /**
     * 构建参考信号光标信息
     * @param signalIndex 参考信号编号（0~3）
     * @param cursorLocalData 光标坐标数据
     * @return 参考信号光标信息对象
     */
    private fun buildReferenceCursorInfo(
        signalIndex: Int,
        cursorLocalData: CursorLocalData
    ): NormalCursorInfo {
        // The runtime type of the stored entity picks the result: only a Timebase yields filled
        // labels, and MathSettings or anything else, null included, gives an empty info.
        val referenceEntity = referenceStore.getEntity(signalIndex)
        return when (referenceEntity) {
            is Timebase -> buildWaveCursorInfo(referenceEntity, cursorLocalData)
            is MathSettings -> NormalCursorInfo()
            else -> NormalCursorInfo() // 空引用处理
        }
    }

    /**
     * 构建基础波形光标信息
     * @param tb 水平时基配置
     * @param cursorLocalData 光标坐标数据
     * @return 基础波形信息对象
     */
    private fun buildWaveCursorInfo(
        tb: Timebase,
        cursorLocalData: CursorLocalData
    ): NormalCursorInfo {
        // Reference Y uses the reference's own position index as zero and timeSeconds as the scale,
        // not the live channel settings.
        val y1Value = (cursorLocalData.y1 - tb.currentPositionIndex())
            .toDouble() * tb.timeSeconds
        val y2Value = (cursorLocalData.y2 - tb.currentPositionIndex())
            .toDouble() * tb.timeSeconds

        // The same picovolt/nanovolt threshold as the channel path applies, with tb.unit as the
        // target unit.
        val yDelta = if (abs(y1Value) > PicoScaleUnitsV.provider.createUnits().values.last().unitRatio) {
            convertVoltage(NanoVValue((y1Value/1000).toLong()), tb.unit)
        } else {
            convertDelta(PicoVValue(y1Value.toLong()), tb.unit)
        }

        val yDelta2 = if (abs(y2Value) > PicoScaleUnitsV.provider.createUnits().values.last().unitRatio) {
            convertVoltage(NanoVValue((y2Value/1000).toLong()), tb.unit)
        } else {
            convertDelta(PicoVValue(y2Value.toLong()), tb.unit)
        }
        
        val yDelta3 = (yDelta.minus(yDelta2)).abs()

        // 通用X轴计算
        val xStart = (tb.currentOffset() - cursorLocalData.x1) * tb.samplesPerDiv
        // X is (reference offset − cursor x) × samplesPerDiv, using the reference rather than the
        // live timebase. Example: offset 50, x1 30 and samplesPerDiv 4 give 80.
        val xEnd = (tb.currentOffset() - cursorLocalData.x2) * tb.samplesPerDiv

        // The delta uses the truncated picosecond values and is cast back to PicoSValue so that
        // periodToFrequency can build the 1/△X label.
        val xd = (PicoSValue(xStart.toLong()).minus(PicoSValue(xEnd.toLong()))).abs() as PicoSValue

        return NormalCursorInfo(
            y1 = "Y1:$yDelta",
            y2 = "Y2:$yDelta2",
            deltaY = "△Y:$yDelta3",
            x1 = "X1:${PicoSValue(xStart.toLong())}",
            x2 = "X2:${PicoSValue(xEnd.toLong())}",
            deltaX = "△X:$xd",
            fractionOfDeltaX = "1/△X:${xd.periodToFrequency()}"
        )
    }

    /**
     * 构建通道光标信息
     * @param channelIndex 通道索引
     * @param cursorLocalData 光标坐标数据
     * @return 通道光标信息对象
     */
    private fun buildChannelCursorInfo(
        channelIndex: Int,
        cursorLocalData: CursorLocalData
    ): NormalCursorInfo {
        // Indices outside channelList give an empty info instead of failing on the lookup.
        if (channelIndex in 0..<scope.channelList.items.size) {
            val cd = scope.channelList[channelIndex]
            // 通用Y轴计算
            val (y1, y2, yd) = formatYLabels(
                cursorValues = Pair(cursorLocalData.y1, cursorLocalData.y2),
                cd = cd
            )

            // 通用X轴计算
            val isScrollMode = RuntimeConfig.graphMode == GraphMode.Navigation
            // Navigation graph mode counts as scroll mode, which makes formatXLabels use the
            // nested timebase's depth and step.
            val (x1, x2, xd, xdInv) = formatXLabels(
                sampleRange = Pair(cursorLocalData.x1, cursorLocalData.x2),
                tb = scope.timebase,
                isScrollMode = isScrollMode
            )

            return NormalCursorInfo(
                y1 = y1,
                y2 = y2,
                deltaY = yd,
                x1 = x1,
                x2 = x2,
                deltaX = xd,
                fractionOfDeltaX = xdInv
            )
        } else {
            return NormalCursorInfo()
        }
    }

    /**
     * 构建频谱分析光标信息
     * @param cursorLocalData 光标坐标数据
     * @return 频谱分析信息对象
     */
    private fun buildFftCursorInfo(
        cursorLocalData: CursorLocalData
    ): NormalCursorInfo {
        // 频谱分析专用纵轴计算
        val fftPlugin = ScopeManager.vdsInstrument.pluginManager.fftPlugin
        // The FFT Y origin sits at vertScale × 50; vertScale 2 and y1 100 give 0.
        val y1Value = cursorLocalData.y1.toFloat() - fftPlugin.getVertScale() * 50
        val y2Value = cursorLocalData.y2.toFloat() - fftPlugin.getVertScale() * 50
        val yiValue = abs(y1Value - y2Value)

        val newLabelList = mutableListOf<String>()
        // The plugin formats each value, and spaces are stripped from all six FFT labels.
        newLabelList.add("Y1:" + stripSpaces(fftPlugin.formatVerticalLabel(y1Value)))
        newLabelList.add("Y2:" + stripSpaces(fftPlugin.formatVerticalLabel(y2Value)))
        newLabelList.add("△Y:" + stripSpaces(fftPlugin.formatVerticalLabel(yiValue)))

        // X is cursor × selected FFT_HORIZONTAL value / 100 − time offset. For example, x1 200,
        // value 50 and offset 10 give 90, shown as FrequencyValue(-90). getHorizIndex must index
        // into FFT_HORIZONTAL.values().
        val xValue1 = cursorLocalData.x1 * FFT_HORIZONTAL.values()[fftPlugin.getHorizIndex()].value / 100.0 - fftPlugin.getTimeOffset()
        val xValue2 = cursorLocalData.x2 * FFT_HORIZONTAL.values()[fftPlugin.getHorizIndex()].value / 100.0 - fftPlugin.getTimeOffset()
        val xValue3 = abs(xValue1 - xValue2)
        newLabelList.add("X1:" + stripSpaces(FrequencyValue(-xValue1).toString()))
        newLabelList.add("X2:" + stripSpaces(FrequencyValue(-xValue2).toString()))
        newLabelList.add("△X:" + stripSpaces(FrequencyValue(xValue3).toString()))

        // FFT cursors get no reciprocal, so fractionOfDeltaX stays empty.
        return NormalCursorInfo(
            y1 = newLabelList[0],
            y2 = newLabelList[1],
            deltaY = newLabelList[2],
            x1 = newLabelList[3],
            x2 = newLabelList[4],
            deltaX = newLabelList[5],
            fractionOfDeltaX = ""
        )
    }

    /**
     * 移除字符串中的所有空格字符。
     *
     * @param input 原始字符串
     * @return 不包含空格的字符串
     */
    private fun stripSpaces(input: String): String = input.replace(" ", "")

    /**
     * 构建数学电压信号光标信息
     * @param cursorLocalData 光标坐标数据
     * @return 数学电压信号光标信息对象
     */
    private fun buildMathVoltCursorInfo(
        cursorLocalData: CursorLocalData
    ): NormalCursorInfo {
        // 数学信号专用纵轴计算
        val bs = MATH_VOLT_BASE.values()[mathModel.scaleIndex].value.toFloat()
        // bs is the scale picked by scaleIndex, and mathLabel replaces every V in the formatted
        // strings below.
        val unit = mathModel.mathLabel
        // Y is (cursor − activeSetting) × bs × 1E9 / 50 as nanovolts. For example, cursor 150,
        // activeSetting 100 and bs 0.5 give 5E8.
        val y1 = (cursorLocalData.y1 - mathModel.activeSetting) * bs * 1E9 / 50
        val y2 = bs * (cursorLocalData.y2 - mathModel.activeSetting) * 1E9 / 50
        // 用对应标签替换V单位
        val label1 = NanoVValue(y1).toString().replace("V", unit)
        val label2 = NanoVValue(y2).toString().replace("V", unit)
        val label3 = NanoVValue(abs(y1 - y2)).toString().replace("V", unit)

        // 通用Y轴计算
        val (y1Label, y2Label, yiLabel) = Triple("Y1: $label1", "Y2: $label2", "△Y: $label3")

        // 通用X轴计算
        val isScrollMode = RuntimeConfig.graphMode == GraphMode.Navigation
        // Math cursors use the live scope timebase for X, the same as a channel.
        val (x1, x2, xd, xdInv) = formatXLabels(
            sampleRange = Pair(cursorLocalData.x1, cursorLocalData.x2),
            tb = scope.timebase,
            isScrollMode = isScrollMode
        )

        return NormalCursorInfo(
            y1 = y1Label,
            y2 = y2Label,
            deltaY = yiLabel,
            x1 = x1,
            x2 = x2,
            deltaX = xd,
            fractionOfDeltaX = xdInv
        )
    }

    /**
     * 顶层光标信息构建入口
     * @param cursorLocalData 光标坐标数据
     * @return 标准化的光标信息对象
     */
    private fun buildCursorInfo(cursorLocalData: CursorLocalData): NormalCursorInfo {
        // The when covers every ChannelType: CH1–CH4 map to indices 0–3 and Ref1–Ref4 to reference
        // slots 0–3.
        return when (RuntimeConfig.selectedChannel) {
            ChannelType.CH1 -> buildChannelCursorInfo(0, cursorLocalData)
            ChannelType.CH2 -> buildChannelCursorInfo(1, cursorLocalData)
            ChannelType.CH3 -> buildChannelCursorInfo(2, cursorLocalData)
            ChannelType.CH4 -> buildChannelCursorInfo(3, cursorLocalData)
            ChannelType.Math -> {
                // Only MATHTYPE.MATH gets voltage labels, and every other math type is shown as
                // FFT.
                when (mathModel.mathType) {
                    MATHTYPE.MATH -> buildMathVoltCursorInfo(cursorLocalData)
                    else -> buildFftCursorInfo(cursorLocalData)
                }
            }
            ChannelType.Ref1 -> buildReferenceCursorInfo(0, cursorLocalData)
            ChannelType.Ref2 -> buildReferenceCursorInfo(1, cursorLocalData)
            ChannelType.Ref3 -> buildReferenceCursorInfo(2, cursorLocalData)
            ChannelType.Ref4 -> buildReferenceCursorInfo(3, cursorLocalData)
        }
    }

    /**
     * Used above the picovolt threshold. Each UnitType needs a branch, so a new unit needs a case
     * here and in convertDelta.
     */
    private fun convertVoltage(value: NanoVValue, unit:UnitType ) : UnitValue
    {
        return when(unit) {
            UnitType.V -> value
            UnitType.A -> value.powerToResistance()
            UnitType.W -> value.powerToVoltage()
            UnitType.U -> value.powerToMagnitude()
        }
    }

    /**
     * Used within the picovolt range: V passes unchanged and the other units go through the units
     * conversions.
     */
    private fun convertDelta(value: PicoVValue, unit:UnitType ) : UnitValue
    {
        return when(unit) {
            UnitType.V -> value
            UnitType.A -> value.voltageToCurrent()
            UnitType.W -> value.voltageToPowerValue()
            UnitType.U -> value.voltageToScaled()
        }
    }

    /**
     * 构建光标信息
     * @param localData 光标坐标数据
     * @return 标准化的光标信息对象
     */
    fun getCursorInfo(localData: CursorLocalData): NormalCursorInfo {
        // All state is read at call time, so calling again after a channel or mode change gives
        // fresh labels.
        return buildCursorInfo(localData)
    }
}
