/*
 * Backs a measurement selection screen: it keeps an editable list of selected measure items,
 * writes it to the shared MeasureModel, and shows each item's latest value. Result events from the
 * model are cached per source (normal, Math, reference). Math delays are recomputed by merging
 * Math and normal raw results, and then a 50 ms runner rebuilds the value list. Every list change
 * goes through typesLiveData, whose observer writes the measures to the model and resets the shown
 * values to placeholders. The duty and time state objects send delay pairs back through
 * addSelectData.
 */
package com.brinodex.vds.launch.measure.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.ui.removeIf
import com.brinodex.base.ChannelType
import com.brinodex.instr.InstrContextLog
import com.brinodex.measure.DelayChannelConfig
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.InterChannelType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.measure.result.DelayResultMapper
import com.brinodex.plugin.measure.MeasureEvent
import com.brinodex.plugin.measure.MeasureResults
import com.brinodex.plugin.measure.MeasureSourceType
import com.brinodex.util.SampledRunner
import com.brinodex.vds.launch.measure.model.MeasureModel
import com.brinodex.vds.launch.model.RuntimeConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MeasureDelayViewModel : ViewModel() {
    private val model = MeasureModel.getInstance()
    private val runtimeConfig = RuntimeConfig

    /**
     * Working list of chosen items; every change is followed by assigning this same list instance
     * to typesLiveData.
     */
    private val selectedList = ArrayList<MeasureItem>()

    val itemsLiveData = MutableLiveData<List<MeasureTypeSelectData>>()

    val typesLiveData = MutableLiveData<List<MeasureItem>>()

    val dutyState = DutyDelayState(model)
    val timeState = TimeDelayState(model)

    val measureSource: Int get() = model.source

    /**
     * Latest results per source type; each is replaced when its event arrives and is read by
     * buildSelectData.
     */
    private var normalResult: MeasureResults? = null
    private var mathResult: MeasureResults? = null
    private var refResult: MeasureResults? = null
    /**
     * Result events schedule refreshValues through this runner with a 50 ms period on the main
     * thread.
     */
    private val refreshDebouncer = SampledRunner(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

    /**
     * Refresh reloads the selection from the model; a results event updates one cache and then
     * schedules a value refresh.
     */
    private val modelListener = ChangeListener<MeasureEvent> {
        if (it == MeasureEvent.Refresh) {
            reloadList()
        } else if (it is MeasureEvent.ResultsEvent) {
            when (it.type) {
                MeasureSourceType.NormalChannel -> {
                    normalResult = it.results
                }
                MeasureSourceType.Math -> {
                    //extra calculate Math
                    mathResult = it.results
                    val results = it.results
                    val context = it.readableContext
                    // Math results alone lack the analog side of analog-to-Math delays, so normal
                    // raw results are needed; until they arrive, mathResult keeps the unmerged
                    // Math results.
                    val rawResults = normalResult?.rawResults
                    val mathDelays = model.getChannelMeasures().filter {
                        it as MeasureItemDelay
                        it.isMathPair()
                    }
                    if (rawResults != null && results != null && context != null && mathDelays.isNotEmpty()) {
                        // Delays are rebuilt from both raw result sets combined, so each pair can
                        // see both its analog and its Math data.
                        val newDelayResults = DelayResultMapper().buildDelayMap(results.rawResults + rawResults, mathDelays, context)
                        results.resultContainer.apply {
                            // Keeps the Math channel maps and adds the recomputed delays; with map
                            // plus, the new entries replace existing ones under the same key.
                            val newResults = MeasureResults(rawResults + results.rawResults, com.brinodex.measure.result.MeasureResults(channelMaps, delayMap + newDelayResults), context)
                            mathResult = newResults
                        }
                    }
                }
                MeasureSourceType.Ref -> {
                    refResult = it.results
                }
                else -> {}
            }
            // Runs for every results event, including source types that fall into the else branch.
            refreshDebouncer.schedule {
                refreshValues()
            }
        }
    }

    /**
     * Picks the cache by source: channel items by channel type, delay items by whether they are
     * analog-to-Math pairs. Example: a channel item on a reference channel reads refResult, and
     * before any reference results it shows "----".
     */
    private fun buildSelectData(item: MeasureItem) = when (item) {
        is MeasureItemChannel -> {
            val source = ChannelType.fromIndex(item.channel)
            val r = when {
                ChannelType.analog.contains(source) -> normalResult
                source == ChannelType.Math -> mathResult
                ChannelType.reference.contains(source) -> refResult
                else -> null
            }?.resultContainer?.getChannelResult(item.channel, item.type)
            r
        }
        is MeasureItemDelay -> {
            val r = if (item.isMathPair())
                mathResult
            else
                normalResult
            r?.resultContainer?.getDelayResult(item)
        }
    }.let {
        // No result gives "----", a result flagged as having no value gives "?", and otherwise its
        // text is shown.
        val value = when {
            it == null -> "----"
            it.isNoValue -> "?"
            else -> it.text
        }
        MeasureTypeSelectData(item, value)
    }

    /**
     * Values follow the model's measures, not selectedList, so they match what was last written to
     * the model.
     */
    private fun refreshValues() {
        val types = model.getMeasures().map {
            buildSelectData(it)
        }
        itemsLiveData.value = types
    }


    init {
        model.subscribe(modelListener)
        reloadList()
        // observeForever delivers a value already set, so the value set by reloadList above is
        // written straight back to the model. These observers have no lifecycle owner and stay
        // attached.
        typesLiveData.observeForever {
            model.setMeasures(it)
            itemsLiveData.value = it.map {
                MeasureTypeSelectData(it)
            }
        }

        // A chosen phase pair becomes a duty delay between the first rising edges of ch1 and ch2.
        dutyState.liveData.observeForever {
            dutyState.dutyValue = it.ch2

            val order = Order.First
            val delayItem = MeasureItemDelay(
                DelayChannelConfig(it.ch1, order, Polarity.Positive) to DelayChannelConfig(it.ch2, order, Polarity.Positive),
                InterChannelType.Associate, "RPHAse", DelayValueType.Duty)
            addSelectData(delayItem)
        }
        // Stores the chosen edge types, using FirstRise for any config not in typeMap, then adds
        // an independent time delay with the chosen orders and edges.
        timeState.pairsLiveData.observeForever {
            timeState.ch1Type = timeState.typeMap[it.ch1Config] ?: MeasureDelayChannelType.FirstRise

            timeState.ch2Value = it.ch2
            timeState.ch2Type = timeState.typeMap[it.ch2Config] ?: MeasureDelayChannelType.FirstRise

            val delayItem = MeasureItemDelay(
                DelayChannelConfig(it.ch1, it.ch1Config.order, it.ch1Config.edge) to DelayChannelConfig(it.ch2, it.ch2Config.order, it.ch2Config.edge),
                InterChannelType.Independent, "RDELay")
            addSelectData(delayItem)
        }
    }

    val channelTypes: List<ChannelType>
        get() = runtimeConfig.enabledChannels

    val selectedListItems: ArrayList<MeasureItem>
        get() = selectedList

    private fun reloadList() {
        selectedList.clear()
        // The model's measures win here, and any local changes in selectedList are dropped.
        selectedList += model.getMeasures()
        typesLiveData.value = selectedList
    }

    /**
     * Checking appends without a duplicate check, which addSelectData does for channel items;
     * unchecking removes the first equal item.
     */
    fun updateSelected(type: MeasureItem, checked: Boolean) {
        if (checked) {
            selectedList += type
        } else {
            selectedList.remove(type)
        }
        InstrContextLog.Trg.logd("refreshList")
        typesLiveData.value = selectedList
    }


    fun setDelayIndex(measureIndex: Int) {
        // Selects which source the model measures; the result events that follow refill the
        // caches.
        model.source = measureIndex
    }

    fun clearModel() {
        model.reset()
    }

    fun addSelectData(selectData: MeasureItem) {
        when (selectData) {
            is MeasureItemChannel -> {
                if (!selectedList.contains(selectData)) {
                    updateSelected(selectData, true)
                }
            }
            is MeasureItemDelay -> {
                InstrContextLog.Trg.logd("refreshList")
                // a delay item replaces any delay of the same kind that starts from the same channel
                selectedList.removeIf {
                    it is MeasureItemDelay && it.valueType == selectData.valueType && it.channels.first.channel == selectData.channels.first.channel
                }
                // Example: adding a time delay from channel 0 to 2 drops an existing time delay
                // from 0 to 1 but keeps a duty delay from 0.
                updateSelected(selectData, true)
            }
        }
    }

    /**
     * updateSelected and addSelectData do not check this 10-item limit themselves.
     */
    fun canAddMore(): Boolean = selectedList.size < 10

    fun clearList() {
        // Through the typesLiveData observer this also clears the model's measures.
        selectedList.clear()
        typesLiveData.value = selectedList
    }


}
