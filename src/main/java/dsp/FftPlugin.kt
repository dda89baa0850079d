/*
 * Computes and labels a frequency spectrum from oscilloscope sample frames for one source channel.
 * After attach, each recorder frame is converted to an IntArray and kept in spectrumData. A copy
 * goes through dataSubject to onSpectrumReceived, which hands it to the callback built by
 * setResultCallback; that callback runs compute and passes the MathComputeResult on. compute
 * subtracts a channel offset, applies a Q16 fixed-point window from windowTables and runs the
 * transform chosen by the vertical unit; buildResult then scales the bins into pixels and sends a
 * text message with the first value, peak frequency and peak value. Several setters call
 * refreshOnStop, which re-runs the same path on the stored frame while the timebase is stopped,
 * and all settings live in one FFTPreference that applyConfig and release replace and
 * serializeConfig exports.
 */
package dsp

import app.buffer.getIntAt
import app.buffer.setIntAt
import app.buffer.IntData
import app.buffer.PooledIntArray
import app.either.BooleanConsumer
import app.scope.util.getVoltageLabel
import app.scope.util.getVoltageValue
import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext
import com.brinodex.plugin.fft.FFT_HORIZONTAL
import com.brinodex.plugin.fft.FFT_VERTICAL_DB
import com.brinodex.plugin.fft.FFT_VERTICAL_DEGREE
import com.brinodex.plugin.fft.FFT_VERTICAL_RADIAN
import com.brinodex.plugin.math.MathComputeResult
import com.brinodex.plugin.math.ScaleConfig
import com.brinodex.util.NumberUtils
import com.brinodex.util.Span
import com.brinodex.util.StopWatch
import java.nio.ShortBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import logging.LogStubs
import io.reactivex.schedulers.Schedulers
import units.FrequencyValue
import units.VoltageFormat

/**
 * FFT 数字信号处理
 */
class FftPlugin : BasePlugin<PluginMessage>(), ScopeFrameSink {

    companion object {
        /**
         * Positions in windowNames; Bartlett sits at 10 and 11 because the Kaiser names occupy 8
         * and 9, which get no table in init.
         */
        private const val WINDOW_RECT_LEN_1K = 0
        private const val WINDOW_RECT_LEN_8K = 1
        private const val WINDOW_HANNING_LEN_1K = 2
        private const val WINDOW_HANNING_LEN_8K = 3
        private const val WINDOW_HAMMING_LEN_1K = 4
        private const val WINDOW_HAMMING_LEN_8K = 5
        private const val WINDOW_BLACKMAN_LEN_1K = 6
        private const val WINDOW_BLACKMAN_LEN_8K = 7
        private const val WINDOW_BARTLETT_LEN_1K = 10
        private const val WINDOW_BARTLETT_LEN_8K = 11

    }

    //region 回调
    /**
     * 插件消息回调
     */
    private var eventCallback: BooleanConsumer<PluginMessage>? = null
    //endregion

    override val pluginId = "FFTPlugin"

    /**
     * Set only through setResultCallback; while null, incoming frames and refreshOnStop calls
     * produce no result.
     */
    private var dataCallback: BooleanConsumer<IntArray>? = null
    /**
     * Most recent result from buildResult, returned by getLastResult; null until the first
     * compute.
     */
    private var lastResult: MathComputeResult? = null
    /**
     * Latest frame from the recorder, kept so refreshOnStop can recompute it while the timebase is
     * stopped; empty until the first frame, and dispatchResult skips empty arrays.
     */
    private var spectrumData = intArrayOf()


    /**
     * Window coefficients keyed by the names in windowNames, in Q16 fixed point where 65536 stands
     * for 1.0; filled by init during attach.
     */
    private val windowTables = mutableMapOf<String, IntArray>()

    /**
     * Order matters: each entry's position is what the WINDOW_ constants and the index arithmetic
     * in compute use to look a table up.
     */
    private val windowNames = arrayOf(
            "Rectangle_1k",
            "Rectangle_8k",
            "Hanning_1k",
            "Hanning_8k",
            "Hamming_1k",
            "Hamming_8k",
            "Blackman_1k",
            "Blackman_8k",
            "Kaiser_1k",
            "Kaiser_8k",
            "Bartlett_1k",
            "Bartlett_8k",
    )

    /**
     * Both arrays are indexed by the vertical unit 0 to 3; buildResult adds the offset to each bin
     * before multiplying by the unit ratio times the scale, so unit 1 shifts bins by -22000 and
     * then multiplies by 0.0012 of that ratio.
     */
    private val scales = doubleArrayOf(2.0, 0.0012, 1.0, 1.0)
    private val offsets = doubleArrayOf(0.0, -22000.0, 0.0, 0.0)


    /**
     * 原始采样数据
     */
    private val dataSubject = io.reactivex.subjects.PublishSubject.create<IntArray>()

    fun getSpectrumData(): IntArray {
        return spectrumData
    }

    fun setSpectrumData(data: IntArray) {
        spectrumData = data
    }


    //region settings

    private var settings = FFTPreference()


    /**
     * 窗函数类型：Rectangle、Hanning 等
     */
    fun getWindowType(): Int {
        return settings.window
    }


    fun setWindowType(i: Int) {
        settings.window = i
        // Window changes re-render a frozen frame at once; setVertUnit, setHorizRange and
        // setVertIndex do not refresh, so their effect appears only with the next frame.
        refreshOnStop()
    }

    /**
     * 垂直单位：电压、dB、弧度、角度
     */
    fun getVertUnit(): Int {
        return settings.format
    }

    /**
     * 垂直单位：电压、dB、弧度、角度
     */
    fun setVertUnit(i: Int) {
        settings.format = i
    }

    /**
     * 水平刻度
     */
    fun getHorizIndex(): Int {
        return settings.horiBase
    }

    /**
     * 水平刻度
     */
    fun setHorizIndex(i: Int) {
        settings.horiBase = i
        refreshOnStop()
    }


    fun getTimeOffset(): Long {
        return settings.horiPos
    }

    fun setTimeOffset(value: Long) {
        settings.horiPos = value
        refreshOnStop()
    }


    /**
     * 水平范围
     */
    fun getHorizRange(): Int {
        return settings.oriHoriBase
    }

    /**
     * 水平范围
     */
    fun setHorizRange(i: Int) {
        settings.oriHoriBase = i
    }

    /**
     * 垂直刻度
     */
    fun getVertIndex(): Int {
        return settings.oriVertBase
    }

    /**
     * 垂直刻度
     */
    fun setVertIndex(i: Int) {
        settings.oriVertBase = i
    }

    /**
     * fft 的源
     */
    fun getSourceIndex(): Int {
        return settings.source
    }

    /**
     * fft 的源
     */
    fun setSourceIndex(i: Int) {
        settings.source = i
        scope.recorder.capacity = i
    }

    /**
     * fft 是否开启
     */
    fun isEnabled(): Boolean {
        return settings.switch
    }

    /**
     * fft 是否开启
     */
    fun setEnabled(enabled: Boolean) {
        // Acts only on a change, so repeated calls with the same value touch neither the recorder
        // nor setEnabledState.
        if (enabled != settings.switch) {
            settings.switch = enabled
            scope.recorder.isEnabled = enabled
            setEnabledState(enabled)
        }
    }

    /**
     * 垂直基准
     */
    fun getVertBase(): Int {
        return settings.vertBase
    }

    /**
     * 垂直基准
     */
    fun setVertBase(i: Int) {
        settings.vertBase = i
        refreshOnStop()
    }


    /**
     * 垂直缩放
     */
    fun getVertScale(): Float {
        return settings.vertPos
    }

    fun setVertScale(scale: Float) {
        settings.vertPos = scale
        refreshOnStop()
    }
    //endregion


    private fun init() {
        // Builds every window table eagerly; with N points the cosine windows use n/(N-1), so
        // Hanning gives 0 at n = 0 and n = N-1 and comes close to 65536 in the middle.
        val stopWatch = StopWatch(); stopWatch.start()
        windowTables[windowNames[WINDOW_RECT_LEN_1K]] =
                IntArray(1024) { 65536 }
        windowTables[windowNames[WINDOW_RECT_LEN_8K]] =
                IntArray(8192) { 65536 }
        windowTables[windowNames[WINDOW_HANNING_LEN_1K]] =
                IntArray(1024) {
                    (
                            (1.0 - cos(2.0 * PI * it / 1023)) * 0.5 * 65536
                    ).roundToInt()
                }

        windowTables[windowNames[WINDOW_HANNING_LEN_8K]] =
                IntArray(8192) {
                    (
                            (1.0 - cos(2.0 * PI * it / 8191)) * 0.5 * 65536
                    ).roundToInt()
                }

        // Hamming never reaches zero: at n = 0 it gives (0.54 - 0.46) * 65536 = 5242.88, rounded
        // to 5243.
        windowTables[windowNames[WINDOW_HAMMING_LEN_1K]] =
                IntArray(1024) {
                    ((0.54 - cos(2 * PI * it / 1023) * 0.46) * 65536).roundToInt()
                }

        windowTables[windowNames[WINDOW_HAMMING_LEN_8K]] =
                IntArray(8192) {
                    ((0.54 - cos(2 * PI * it / 8191) * 0.46) * 65536).roundToInt()
                }

        // At n = 0 the Blackman terms give 0.42 - 0.5 + 0.08 = 0, so its ends go to zero as with
        // Hanning.
        windowTables[windowNames[WINDOW_BLACKMAN_LEN_1K]] =
                IntArray(1024) {
                    (
                            (0.42 -
                                    0.5 * cos((2 * PI * it) / 1023) +
                                    0.08 * cos((4 * PI * it) / 1023)) * 65536
                    ).roundToInt()
                }


        windowTables[windowNames[WINDOW_BLACKMAN_LEN_8K]] =
                IntArray(8192) {
                    (
                            (0.42 -
                                    0.5 * cos((2 * PI * it) / 8191) +
                                    0.08 * cos((4 * PI * it) / 8191)) * 65536
                    ).roundToInt()
                }


        // Triangle rising as 2n/1023 up to n = 510 and falling as 2 - 2n/1023 after; at n = 511
        // the falling branch gives about 65600, slightly above 65536.
        windowTables[windowNames[WINDOW_BARTLETT_LEN_1K]] =
                IntArray(1024) {
                    (
                            if (it < 511)
                                2.0 * it / 1023 * 65536
                            else (2.0 - 2.0 * it / 1023) * 65536
                    ).roundToInt()
                }

        windowTables[windowNames[WINDOW_BARTLETT_LEN_8K]] =
                IntArray(8192) {
                    (
                            if (it < 4095)
                                2.0 * it / 8191 * 65536
                            else (2.0 - 2.0 * it / 8191) * 65536
                    ).roundToInt()
                }

        stopWatch.stop()
    }

    /**
     * Stores one conversion as spectrumData for refreshOnStop and emits a second conversion into
     * dataSubject for onSpectrumReceived.
     */
    private fun onBufferReceived(buffer: ShortBuffer) {
        println("fft subscripbe")
        setSpectrumData(NumberUtils.shortBufferToIntArray(buffer))
        println("fft ${getSpectrumData().isEmpty()}")
        dataSubject.onNext(NumberUtils.shortBufferToIntArray(buffer))
    }


    /**
     * 数据交给 [dataCallback]，结果由 [setResultCallback] 设置的回调接收
     */
    private fun onSpectrumReceived(spectrum: IntArray) {
        // Skips dispatch while windowTables is empty, since applyWindow would throw on a missing
        // table; exceptions from the callback, compute included, are printed and dropped, so they
        // do not reach the Rx subscription and end it.
        if (getWindowTables().isNotEmpty())
            try {
                dataCallback?.accept(spectrum)
            } catch (e: Exception) {
                println("FFT accept error")
                e.printStackTrace()
            }
    }

    private fun refreshOnStop() {
        println("fft refreshOnStop ${scope.timebase.isStopped}")
        // Runs synchronously on the caller's thread and bypasses the window-table check in
        // onSpectrumReceived; while the scope is running nothing happens, because the next frame
        // carries the new setting.
        if (scope.timebase.isStopped) {
            dataCallback?.accept(spectrumData)
        }
    }


    private fun dispatchResult(cb: BooleanConsumer<MathComputeResult>, spectrum: IntArray) {
        println("fft empty${spectrum.isEmpty()} ")
        // Empty frames, such as spectrumData before the first capture, produce no callback.
        if (spectrum.isNotEmpty()) {
            val stopWatch = StopWatch()
            stopWatch.start()
            val result = compute(spectrum)
            stopWatch.stop()
            println("FFT compute measure")
            LogStubs.noOp(stopWatch.elapsed(), "FFT compute measure")
            cb.accept(result)
        }
    }

    /**
     * With base 0 and relocate equal to length, as compute passes them, anchor is length / 2 and
     * the loop covers 0 until length; for 1024 that is anchor 512, index 0, end 1024. The window
     * is indexed by the input position i, which matches output position j only when index is 0,
     * and each Int product is shifted right by 16 to undo the Q16 scale.
     */
    private fun applyWindow(input: PooledIntArray, base: Int, relocate: Int, length: Int, output: IntArray, windowName: String) {
        println("fft $windowName")
        val wt = windowTables[windowName]!!
        val fft = length shr 1
        val anchor = (base + relocate) shr 1
        val index = anchor - fft
        val end = anchor + fft
        var j = 0
        for (i in index until end)
            output[j++] = (input.getIntAt(i) * wt[i]) shr 16
    }


    /**
     * Turns transform bins into pixel values in place, finds the peak bin and builds the scale
     * config and the text message.
     */
    private fun buildResult(input: IntData, offset: Double, scale: Double): MathComputeResult {
        val xScale = scope.settings.horizontalPixelPerGrid
        val yScale = scope.settings.verticalPixelPerGrid
        // Horizontal stretch per bin: the range-to-index value ratio times 500 / bins; with equal
        // values and 512 bins it is 500 / 512, about 0.977.
        val xFactor =
                (FFT_HORIZONTAL.values()[getHorizRange()].value /
                        FFT_HORIZONTAL.values()[getHorizIndex()].value) * (500.0 / input.size())

        // Time offset converted to grids of the current horizontal index and then to pixels.
        val xOffset = (-getTimeOffset() / FFT_HORIZONTAL.values()[getHorizIndex()].value) * xScale


        // Vertical shift in pixels added to every bin; getPixelWidth returns the same quantity
        // truncated to Int.
        val yFactor = getVertScale() * yScale
        val pixOffset = yFactor.toDouble()
        val yBasei: Double
        val yUnitValuei: Double
        // Picks the unit value and base for the current vertical unit; their ratio times scale
        // gives ff, so a smaller base stretches the trace.
        when (getVertUnit()) {
            0 -> {
                yUnitValuei = scope.channelList[getSourceIndex()].getVoltageValue(getVertIndex()).toDouble()
                yBasei = scope.channelList[getSourceIndex()].getVoltageValue(getVertBase()).toDouble()
            }
            1 -> {
                yUnitValuei = FFT_VERTICAL_DB.values()[getVertIndex()].value
                yBasei = FFT_VERTICAL_DB.values()[getVertBase()].value
            }
            2 -> {
                yUnitValuei = FFT_VERTICAL_RADIAN.values()[getVertIndex()].value
                yBasei = FFT_VERTICAL_RADIAN.values()[getVertBase()].value
            }
            else -> {
                yUnitValuei = FFT_VERTICAL_DEGREE.values()[getVertIndex()].value
                yBasei = FFT_VERTICAL_DEGREE.values()[getVertBase()].value
            }
        }

        val ff = (yUnitValuei / yBasei) * scale

        // 第 0 点单独记录，峰值从第 1 点开始查找
        val first: Double
        var max: Double
        // Starting at 1 keeps bin 0 out of the peak search; if all later bins are equal the peak
        // stays at 1.
        var maxIndex = 1
        if (getVertUnit() < 5) {
            // For unit 1 a bin of 30000 becomes (30000 - 22000) * ff + pixOffset = 8000 * ff +
            // pixOffset.
            first = (input.getIntAt(0) + offset) * ff + pixOffset
            // Bins are overwritten with pixel values in place, so the returned result wraps the
            // same scaled IntData.
            input.setIntAt(0, first.toInt())
            max = (input.getIntAt(1) + offset) * ff + pixOffset
            input.setIntAt(1, max.toInt())
            val sum = input.size() - 1
            for (i in 2..sum) {
                val tmp = (input.getIntAt(i) + offset) * ff + pixOffset
                input.setIntAt(i, tmp.toInt())
                if (max < tmp) {
                    max = tmp
                    maxIndex = i
                }
            }
        } else {
            first = input.getIntAt(0) * ff + pixOffset + offset
            input.setIntAt(0, first.toInt())
            max = input.getIntAt(1) * ff + pixOffset + offset
            input.setIntAt(1, max.toInt())
            val sum = input.size() - 1
            for (i in 2..sum) {
                val tmp = input.getIntAt(i) * ff + pixOffset + offset
                input.setIntAt(i, tmp.toInt())
                if (max < tmp) {
                    max = tmp
                    maxIndex = i
                }
            }
        }
        // Peak bin to frequency: with a range value of 1000, maxIndex 64 and 512 bins, 1000 * 10 *
        // 64 / 512 = 1250.
        val s =
                (FFT_HORIZONTAL.values()[getHorizRange()].value * 10 * maxIndex) / input.size()

        // pixOffset is taken off so the labels show the bin values without the vertical shift.
        val origin1 = formatVerticalLabel(first.toFloat() - pixOffset.toFloat())
        val origin2 = formatVerticalLabel(max.toFloat() - pixOffset.toFloat())

        val percent = FrequencyValue(s).toString()

        val mathScaleConfig = ScaleConfig(
                xFactor.toFloat(),
                10,
                Span.FirstSpan(
                        (xOffset + xScale * 5).toInt(),
                        (input.size() * 2 * xFactor).toInt()
                )
        )

        // The three %s placeholders stay in the text as written; only the values after each colon
        // are filled in here.
        eventCallback?.accept(PluginMessage.TextMessage( "%s:$origin1 \n%s:$percent\n%s:$origin2\n"))
        return MathComputeResult(
                input,
                mathScaleConfig
        ).also {
            // Cached for getLastResult before the result reaches the caller.
            lastResult = it
        }
    }

    /**
     * Label of the vertical base for the current unit; units other than 0 to 2 fall through to
     * degrees, as in buildResult and formatVerticalLabel.
     */
    fun getVertUnitLabel(): String {
        return when (getVertUnit()) {
            0 -> scope.channelList[getSourceIndex()].getVoltageLabel(getVertBase())
            1 -> FFT_VERTICAL_DB.values()[getVertBase()].str
            2 -> FFT_VERTICAL_RADIAN.values()[getVertBase()].str
            else -> FFT_VERTICAL_DEGREE.values()[getVertBase()].str
        }
    }

    fun formatVerticalLabel(y: Float): String {
        // Converts a pixel height to grids and multiplies by the base's unit value; decimal places
        // shrink as magnitude grows, three under 10, two under 100, one under 1000, else none, so
        // 57.1234 dB prints as 57.12dB. String.format uses the default locale's decimal separator.
        val yScale = scope.settings.verticalPixelPerGrid
        return when (getVertUnit()) {
            0 -> {
                // The grid count times the base voltage, in pV.
                VoltageFormat.formatValue(
                        (y / yScale) *
                                scope.channelList[getSourceIndex()].getVoltageValue(getVertBase())
                ) + "V"
            }
            1 -> {
                val unit = FFT_VERTICAL_DB.values()
                // Clamps an out-of-range base to the last entry; setVertBase also calls
                // refreshOnStop, so formatting a label can recompute a frozen frame.
                if (getVertBase() > unit.lastIndex) {
                    setVertBase(unit.lastIndex)
                }
                val yu2 = y / yScale
                val yS2 = (unit[getVertBase()].value * (yu2))
                when {
                    (yS2 < 1000 && yS2 > -1000) -> {
                        when {
                            (yS2 < 100 && yS2 > -100) -> {
                                when {
                                    (yS2 < 10 && yS2 > -10) ->
                                        String.format(
                                                "%.3fdB",
                                                yS2
                                        )
                                    else -> String.format(
                                            "%.2fdB",
                                            yS2
                                    )
                                }
                            }
                            else -> String.format(
                                    "%.1fdB",
                                    yS2
                            )
                        }
                    }
                    else -> String.format(
                            "%.0fdB",
                            yS2
                    )
                }
            }
            2 -> {
                val unit = FFT_VERTICAL_RADIAN.values()
                if (getVertBase() > unit.lastIndex) {
                    setVertBase(unit.lastIndex)
                }
                val yu2 = y / yScale
                val yS2 = (unit[getVertBase()].value * (yu2))
                when {
                    (yS2 < 1000 && yS2 > -1000) -> {
                        when {
                            (yS2 < 100 && yS2 > -100) -> {
                                when {
                                    (yS2 < 10 && yS2 > -10) ->
                                        String.format(
                                                "%.3fRAD",
                                                yS2
                                        )
                                    else -> String.format("%.2fRAD", yS2)
                                }
                            }
                            else -> String.format(
                                    "%.1fRAD",
                                    yS2
                            )
                        }
                    }
                    else -> String.format(
                            "%.0fRAD",
                            yS2
                    )
                }
            }
            else -> {
                val unit = FFT_VERTICAL_DEGREE.values()
                if (getVertBase() > unit.lastIndex) {
                    setVertBase(unit.lastIndex)
                }
                val yu2 = y / yScale
                val yS2 = (unit[getVertBase()].value * (yu2))
                when {
                    (yS2 < 1000 && yS2 > -1000) -> {
                        when {
                            (yS2 < 100 && yS2 > -100) -> {
                                when {
                                    (yS2 < 10 && yS2 > -10) -> String.format(
                                            "%.3f°",
                                            yS2
                                    )
                                    else -> String.format("%.2f°", yS2)
                                }
                            }
                            else -> String.format("%.1f°", yS2)
                        }
                    }
                    else -> String.format("%.0f°", yS2)
                }
            }
        }
    }


    fun getLastResult(): MathComputeResult? {
        return lastResult
    }

    fun getPixelWidth(): Int {
        return (getVertScale() * scope.settings.verticalPixelPerGrid).toInt()
    }

    fun getWindowTables(): MutableMap<String, IntArray> {
        return windowTables
    }

    fun getEventCallback(): BooleanConsumer<PluginMessage>? {
        return eventCallback
    }

    fun shiftTimeOffset(i: Int) {
        // Moves the offset by i pixels in time units: with i = 10, an index value of 100 and 50
        // pixels per grid it adds 10 * 100 / 50 = 20, truncated to Long.
        setTimeOffset(getTimeOffset() + (i * FFT_HORIZONTAL.values()[getHorizIndex()].value / scope.settings.horizontalPixelPerGrid).toLong())
    }

    fun setEventCallback(callback: BooleanConsumer<PluginMessage>?) {
        eventCallback = callback
    }

    fun setResultCallback(cb: BooleanConsumer<MathComputeResult>) {
        // Replaces any earlier callback; the wrapper runs compute on each frame and passes the
        // result to cb.
        this.dataCallback = BooleanConsumer { spectrum -> dispatchResult(cb, spectrum) }
    }


    fun compute(data: IntArray): MathComputeResult {
        println("FFT compute ${data.size}")
        // Frames of 8192 samples or more use the 8k tables and size 8192, shorter frames the 1k
        // tables and size 1024; only the first size samples are read.
        val lengthIndex = if (data.size < 8192) 0 else 1
        val size = if (data.size < 8192) 1024 else 8192
        val input = IntData.Builder(size).build()
        val output = IntData.Builder(size / 2).build()
        val off = scope.channelList[getSourceIndex()].channelIndex
        // Each sample is lowered by channelIndex * 128, so channel index 2 subtracts 256.
        val offs = off shl 7
        for (i in 0 until size) {
            input.setIntAt(i, data[i] - offs)
        }
        // The mapping below only reaches names 0 to 7, all of which init fills, so applyWindow
        // finds a table.
        val windowed = IntArray(size)
        // The name index is the table position of the menu's window (Rectangle, Hamming, Blackman,
        // Hanning) * 2 + lengthIndex. For example, Hanning (3) at 8k (1) gives index 3, "Hanning_8k".
        val windowName =
                windowNames[intArrayOf(0, 2, 3, 1)[getWindowType()] * 2 + lengthIndex]
        val stopWatch = StopWatch()
        applyWindow(input, 0, size, size, windowed, windowName)
        // The output holds size / 2 bins, 512 or 4096, which buildResult then scales in place.
        when (getVertUnit()) {
            0 -> SpectrumTransform.transformInverse(windowed, output.data)
            1 -> SpectrumTransform.transformScaled(windowed, output.data, 500.0)
            2 -> SpectrumTransform.transformToPoolB(windowed, output.data)
            3 -> SpectrumTransform.transformToPoolA(windowed, output.data)
        }
        return buildResult(output, offsets[getVertUnit()], scales[getVertUnit()])
    }

    override val activeIndexes: List<Int> get() {
        // Only the FFT source channel is reported as active.
        return listOf(getSourceIndex())
    }

    override fun setRange(dataLength: Int, channelId: Int) {
        println("channelDataLength $dataLength ,channelId $channelId")

    }

    override fun loadWaveData(data: ShortBuffer) {
        // Reads limit() shorts into a discarded array, advancing the buffer's position.
        data.get(ShortArray(data.limit()))
    }

    override fun finish() {
        super<ScopeFrameSink>.finish()
    }


    override fun attach(pluginContext: PluginContext) {
        // init must run before the subscription so windowTables is filled when the first frame
        // reaches onSpectrumReceived.
        super.attach(pluginContext)
        init()
        scope.recorder.buffer = BooleanConsumer { buffer -> onBufferReceived(buffer) }
        // With a PublishSubject, subscribeOn only moves the subscribe call; each frame is
        // delivered on the thread that calls onNext in onBufferReceived.
        dataSubject.subscribeOn(Schedulers.computation()).subscribe { spectrum -> onSpectrumReceived(spectrum) }
    }

    override fun setIndex(i: Int) {
        println("fft $i")
    }

    override fun release() {
        // Back to default settings, with the recorder and enabled state synced to the default
        // switch and listeners told to clear their text.
        settings = FFTPreference()
        scope.recorder.isEnabled = settings.switch
        setEnabledState(isEnabled())
        eventCallback?.accept(PluginMessage.ClearMessage)
    }

    override fun applyConfig(config: String?) {
        if (config == null) return
        // Accepts the form produced by serializeConfig, then syncs recording, enabled state and
        // text the same way release does.
        settings = FFTPreference.decodeFromString(config)
        scope.recorder.isEnabled = settings.switch
        setEnabledState(settings.switch)
        eventCallback?.accept(PluginMessage.ClearMessage)
    }

    override fun serializeConfig(): String {
        return settings.toJson()
    }

    override fun reset() {
    }


}
