/*
 * Periodically measures waveform data taken from the scope and hands the results to listeners.
 * attach subscribes every 600 ms on the computation scheduler, and each tick runs
 * onWaveformFetched, which calls makeMeasure. makeMeasure builds one ChannelMeasureContext per
 * channel and passes them to buildResults, which chains ChannelMeasurements, MeasureResultBuilder
 * and DelayResultMapper. The items list and preference are shared state: applyConfig fills both
 * from parsed text, serializeConfig writes them back split by subtype, and release resets them.
 */
package com.brinodex.plugin.measure

import com.brinodex.instr.scope.ChannelInfo
import com.brinodex.instr.scope.ChannelList
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.channelCount
import com.brinodex.measure.ChannelMeasurements
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.result.DelayResultMapper
import com.brinodex.measure.result.MeasureResultBuilder
import com.brinodex.measure.result.ScreenDataContext
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext
import com.brinodex.plugin.createScopeSubscription
import com.brinodex.util.StopWatch
import com.brinodex.util.BitShifts
import app.either.BooleanConsumer
import app.either.Either
import app.either.Left
import app.either.Right
import io.reactivex.schedulers.Schedulers
import app.scope.util.voltagePerDiv

/**
 * ============================================================
 * 文件：MeasurePlugin.kt
 * 描述：自动测量插件的核心类，负责管理测量项目、订阅波形数据、计算测量结果，
 * 并通过事件机制通知UI更新。
 * 提供测量项的增删改查、与设备数据绑定的测量计算、偏好设置的序列化等功能。
 * ============================================================
 */
class MeasurePlugin : BasePlugin<MeasureEvent>() {

    private val pluginTag = "MeasurePlugin"
    /**
     * preference is replaced as a whole object by applyConfig and release, so enabled and
     * getSource read whichever object is current at the time of the call.
     */
    private var preference = MeasurePreference()
    val enabled get() = preference.switch

    // 当前已选择的测量项集合
    private val items: MutableList<MeasureItem> = ArrayList()

    /**
     * Returns the backing list itself under a read-only type, so later setItems or clearItems
     * calls show through any reference a caller keeps.
     */
    fun getMeasureItems(): List<MeasureItem> = items

    fun getItemCount() = items.size

    /**
     * Filters again on each call, giving a fresh list of only the delay items, in list order.
     */
    fun getDelayItems() = items.filterIsInstance<MeasureItemDelay>()

    /**
     * 获取自动测量的源通道索引。
     */
    fun getSource(): Int {
        return preference.source
    }

    /**
     * 设置自动测量的源通道，仅更新内存中的偏好对象。
     * @param channel 源通道索引
     */
    fun setSource(channel: Int) {
        // Only the in-memory preference changes; the value reaches saved text only when
        // serializeConfig copies preference.
        preference.source = channel
    }

    override val pluginId get() = pluginTag

    fun clearItems() {
        items.clear()
    }

    /**
     * 替换当前的测量项目列表，但不通知UI更新。
     * （将原有的测量项项目全部清除，然后添加新的测量项目）
     *
     * @param list 新的测量项目列表
     */
    fun setItems(list: List<MeasureItem>) {
        // No event is sent, so a listening UI keeps showing the old list until something emits
        // Refresh.
        clearItems()
        this.items.addAll(list)
    }

    /**
     * 替换当前的测量项目列表，并立即通知UI更新（发送Refresh事件）。
     *
     * @param list 新的测量项目列表
     */
    fun setItemsAndNotify(list: List<MeasureItem>) {
        clearItems()
        this.items.addAll(list)
        eventListener?.accept(MeasureEvent.Refresh)
    }

    /**
     * 查找指定通道和类型的延迟测量项。
     *
     * @param channel 通道索引
     * @param type 延迟测量类型
     * @return 如果已存在则返回对应的测量项，否则返回null
     */
    fun findDelayItem(channel: Int, type: DelayValueType): MeasureItem? {
        // Returns the first delay item whose valueType matches and whose first channel equals
        // channel; later duplicates are never reached, and non-delay items are skipped by the safe
        // cast.
        items.forEach {
            it as? MeasureItemDelay ?: return@forEach

            if (it.valueType != type) return@forEach

            val ch = it.channels.first.channel
            if (ch != channel) return@forEach

            return it
        }
        return null
    }

    /**
     * 根据波形数据计算测量结果。
     * 此方法是插件的核心算法部分，负责执行测量计算。
     *
     * @param channelList 包含通道波形数据的通道列表
     * @return 包含计算结果的Either类型，成功为Right(MeasureResults)，失败为Left(错误信息)
     */
    private fun makeMeasure(channelList: ChannelList): Either<MeasureError, MeasureResults> {
        // A channel count of zero or less gives Left(NoError), which onWaveformFetched handles by
        // skipping notification, not by reporting a failure.
        val frameCount = channelList.channelCount()
        if (frameCount <= 0) {
            return Left(MeasureError.NoError)
        }
        val state = channelList.info.scale
        // Data and screen lengths come from channel 0 only and are reused in every channel's
        // ScreenDataContext.
        val offsetValue = zoomState(state, channelList.channels[0]).curve

        val originLength = offsetValue.dataRange.length
        val screenLength = offsetValue.screenRange.length
        if (originLength == 0 || screenLength == 0) return Left(MeasureError.LengthError(originLength, screenLength))
        val que = scope.settings
        // Samples per screen pixel; for example, a data range of 2000 over a screen range of 1000
        // gives 2.0. Zero lengths are rejected just above, so this division never divides by zero.
        val step = originLength.toFloat() / screenLength

        if (step <= 0) return Left(MeasureError.StepError(step))

        MeasureLogType.ADCCost.logi("makeMeasure run")

        // 为每个通道生成测量上下文
        val channelContextChanels = channelList.channels.map {
            val channelIndex = it.index
            val zoomState = zoomState(state, it)
            // Time per pixel in picoseconds; for example, a scale of 1,000,000 ps per grid with 50
            // pixels per grid gives 20,000 ps per pixel.
            val stepValue = que.timebaseScales[zoomState.timeScaleIndex].valuePs / que.horizontalPixelPerGrid
            val freqMax = que.measureFreqMax
            val voltsPerDivision = scope.channelList[channelIndex].voltagePerDiv / que.AdcPerPixel
            val unit = scope.channelList[channelIndex].unit2.toString()
            //把这些变量整合在一个Screen Data Context中
            val screenDataContext =
                ScreenDataContext(channelIndex, originLength, screenLength, stepValue, freqMax, voltsPerDivision, unit)

            val dataToScreen = zoomState.curve.adData.data
            // The mean ADC value of the dataToScreen entries.
            val fullScreenHeight = dataToScreen.average().toFloat()

            val channelMeasureInfo = ChannelMeasureInfo(
                channelIndex, dataToScreen, fullScreenHeight,
                BitShifts.shiftLeft7Int(it.color),// 波形颜色
                que.screenWidthPixels,
                step
            )
            // Pairs the raw input for the measurement algorithms with the formatting context used
            // to make its output readable.
            ChannelMeasureContext(channelMeasureInfo, screenDataContext)
        }

        // 构建测量结果并返回
        val r = buildResults(channelContextChanels, getDelayItems())

        // A null from buildResults, which happens only for an empty channel list, is mapped to
        // Left(NoError).
        return if (r != null) Right(r) else Left(MeasureError.NoError)
    }

    /**
     * 根据缩放模式获取对应的缩放状态信息。
     *
     * @param state 缩放模式（导航模式或正常模式）
     * @param channel 通道信息
     * @return 对应的缩放状态
     */
    private fun zoomState(
        state: ScaleMode,
        channel: ChannelInfo
    ): ZoomStuffHolder {
        // Navigation mode reads the curve from channel.probe and the index from the timebase
        // position; Normal mode reads channel.unit and scope.timebase.channelCount.
        return when (state) {
            ScaleMode.Navigation -> {
                val curve = channel.probe
                val timeScaleIndex = scope.timebase.timebase.position
                ZoomStuffHolder(curve, timeScaleIndex)
            }
            ScaleMode.Normal -> {
                val curve = channel.unit
                val timeScaleIndex = scope.timebase.channelCount
                ZoomStuffHolder(curve, timeScaleIndex)
            }
        }
    }

    /**
     * 图形结果构造，构建最终的测量结果对象。
     *
     * @param channelContextChannels 所有通道的测量上下文列表
     * @param delayItems 延迟测量项目列表
     * @return 最终的测量结果对象，包含所有测量值和延迟结果
     */
    fun buildResults(channelContextChannels: List<ChannelMeasureContext>, delayItems: List<MeasureItemDelay>) : MeasureResults? {
        // Returning null here is what guarantees contextMap is non-empty when last() is called
        // further down.
        if (channelContextChannels.isEmpty()) return null

        // 提取每个通道的测量信息
        val infos =
            ArrayList<ChannelMeasureInfo>(channelContextChannels.size).apply {
                for (channelContextChanel in channelContextChannels) {
                    this.add(channelContextChanel.channelMeasureInfo)
                }
            }
        // All channels are measured in one pass, in the same order as the channel list.
        val channels = ChannelMeasurements(infos).measureAll()  // 计算所有通道的测量值

        // 构建可读的通道上下文映射（键为通道编号）
        val contextMap = channelContextChannels.associate { it.readableContext.decimalPlaces to it.readableContext }

        // 分配测量结果
        val allocationResults = MeasureResultBuilder(channels, contextMap).buildResults()

        // associate preserves insertion order, so this is the context from the last surviving
        // entry; it formats the delay results and is returned with them.
        val readableContext = contextMap.values.last()

        val delayItemResults = DelayResultMapper().buildDelayMap(channels, delayItems, readableContext)

        // The fully qualified MeasureResults is the library's result type; it is wrapped in this
        // package's MeasureResults together with the raw channel values and the readable context.
        return MeasureResults(channels, com.brinodex.measure.result.MeasureResults(allocationResults, delayItemResults), readableContext)
    }

    private val subscribeIntervalMs = 600L // 订阅间隔600毫秒

    /**
     * 插件依附到插件上下文时调用的方法。
     * 在此设置波形数据订阅，定期接收来自设备的波形数据并进行测量计算。
     *
     * @param pluginContext 插件上下文，提供对设备和事件的访问
     */
    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
        // One StopWatch serves every tick of this subscription; it is started and stopped inside
        // each onWaveformFetched call.
        val stopWatch = StopWatch()
        // 订阅波形数据，按固定间隔在计算线程上持续测量
        scope.createScopeSubscription({ onWaveformFetched(stopWatch, it) }, subscribeIntervalMs, Schedulers.computation())
    }

    /**
     * 波形数据获取回调方法。
     * 在成功获取到波形数据后会被调用，负责调用测量计算并通知监听器。
     *
     * @param stopWatch 用于计算操作耗时的秒表
     * @param event 波形数据获取事件，包含通道波形数据
     */
    private fun onWaveformFetched(stopWatch: StopWatch, event: WaveFormGroupEvent) {
        MeasureLogType.ADCCost.logi("sampleSubscribeWaveformFetched")
        // A tick is measured only when items exist or resultListener is set; an eventListener
        // alone does not start a measurement.
        if (getItemCount() > 0 || resultListener != null) {
            // 记录计算开始时间
            MeasureLogType.ADCCost.logi("makeMeasure time start")
            stopWatch.start()
            val results = makeMeasure(event.frameWaveform)
            MeasureLogType.ADCCost.logi("makeMeasure results $results")
            // 根据计算结果通知监听器
            results.ifRight {
                // Each listener gets its own ResultsEvent with the same results and NormalChannel
                // as source, and readableContext stays null.
                resultListener?.accept(
                    MeasureEvent.ResultsEvent(
                        MeasureSourceType.NormalChannel,
                        it
                    )
                )
                eventListener?.accept(
                    MeasureEvent.ResultsEvent(
                        MeasureSourceType.NormalChannel,
                        it
                    )
                )
            }
            // 记录计算耗时
            stopWatch.stop()
            // The elapsed time covers makeMeasure and listener dispatch; skipped ticks log no
            // cost.
            MeasureLogType.ADCCost.logi("measure cost: ${stopWatch.elapsed()}mS")
        }
    }

    // 定义测量结果监听器
    private var resultListener: BooleanConsumer<MeasureEvent>? = null

    // 定义测量事件监听器
    var eventListener: BooleanConsumer<MeasureEvent>? = null

    /**
     * 插件配置释放时调用的方法。
     * 重置偏好与测量项，并通知UI界面需要更新
     */
    override fun release() {
        super.release()
        // 记录当前状态
        val last = enabled
        // A default MeasurePreference has switch = true; last is captured first, so
        // setEnabledState fires only when the plugin had been switched off.
        preference = MeasurePreference()
        clearItems()
        requestRefresh()
        if (last != enabled) setEnabledState(enabled)
        // 通知UI界面需要更新
        eventListener?.accept(MeasureEvent.Refresh)
    }

    /**
     * 从纯文本格式加载应用预设配置。
     * 解析配置文本，并更新插件状态。
     *
     * @param text 配置文本
     */
    override fun applyConfig(text: String?) {
        // A null text leaves preference and items as they were.
        if (text == null) return
        preference = MeasurePreference.parse(text)
        // 清理并重新添加测量项
        items.clear()
        // Channel items are added before delay items, so after loading the list is grouped that
        // way whatever order the items were in before.
        items.addAll(preference.channelMeasureItems)
        items.addAll(preference.delayMeasureItems)

        MeasureLogType.Selection.logd("prefFromPlainText ${items.joinToString("\r\n")}")

        // Called unconditionally here, unlike in release, so the enabled state is re-sent even
        // when it did not change.
        setEnabledState(enabled)

        eventListener?.accept(MeasureEvent.Refresh)
    }

    /**
     * 序列化当前配置为文本格式。
     * 将当前的偏好设置和测量项转换为可保存的文本。
     *
     * @return 配置文本
     */
    override fun serializeConfig(): String {
        // Items of any other MeasureItem subtype are left out of the saved text; copy leaves the
        // stored preference's own lists untouched.
        val channelMeasureItems = items.filterIsInstance<MeasureItemChannel>()
        val delayMeasureItems = items.filterIsInstance<MeasureItemDelay>()
        return preference.copy(
            channelMeasureItems = channelMeasureItems,
            delayMeasureItems = delayMeasureItems
        ).toJson()
    }

    companion object
}
