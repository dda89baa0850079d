/*
 * Builds the measurement menu tab by inflating its layout into a FrameLayout and wiring a channel
 * selector, a 12-column grid of the entries in measureResMap, and a horizontal list of the
 * measurements already chosen. A click on a grid entry is mapped back to its MeasureKey. A channel
 * type adds an item to MeasureDelayViewModel. Delay or phase stores the selected channel as the
 * source index and posts a dialog event through ChannelScaleViewModel. The chosen list is redrawn
 * from typesLiveData. setActive(true) refreshes the channel selector from the view model state.
 */
package com.brinodex.vds.launch.measure

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.panel.DisplayEvent
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.base.ChannelType
import com.brinodex.util.NumberUtils
import com.brinodex.widget.AbstractChannelSelectView
import com.brinodex.widget.OnItemClickListener
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.widget.ChannelSelectView
import com.brinodex.vds.widget.MeasureTypeAdapter
import com.brinodex.vds.widget.MeasureTypeSelectAdapter

@SuppressLint("NotifyDataSetChanged")
class MeasureMenuView(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    rootView: View
) : MainMenuTab() {
    private val rootLayout = FrameLayout(context)
    /**
     * Created on first use, which only happens when a delay or phase dialog event is posted.
     */
    private val mainVmLazy = lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }
    private val mainVm get() = mainVmLazy.value
    private val measureVm = ViewModelProvider(viewModelStoreOwner).get(MeasureDelayViewModel::class.java)
    private lateinit var channelSelectView: ChannelSelectView
    private lateinit var measureTypeRv: RecyclerView
    /**
     * mapOf keeps insertion order, so a grid position indexes both this list and the resource map
     * in the same order; the click handler relies on this.
     */
    private val measureTypes = measureResMap.values.toList()
    private val measureTypeAdapter = MeasureTypeAdapter(context, measureTypes)
    private lateinit var selectRv: RecyclerView
    private val selectAdapter = MeasureTypeSelectAdapter(
        context,
        channelColorMap,
        measureResMap
    )
    private lateinit var clearAllBtn: Button


    private fun onClearAllClick(view: View) {
        measureVm.clearModel()
        measureVm.clearList()
    }


    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.main_menu_measure, rootLayout)
        channelSelectView = contentView.findViewById(R.id.measure_channel_rg)
        channelSelectView.setOnCheckedChangeListener(object : AbstractChannelSelectView.OnChannelSelectedListener {
            // The selected channel's ordinal is passed to the view model as its delay index.
            override fun onChannelSelected(type: ChannelType) = measureVm.setDelayIndex(type.ordinal)
        })
        measureTypeRv = contentView.findViewById(R.id.measure_type_rv)
        measureTypeRv.adapter = measureTypeAdapter
        measureTypeRv.layoutManager = GridLayoutManager(context, 12)

        selectRv = contentView.findViewById(R.id.measure_type_select_recyclerView)
        selectRv.adapter = selectAdapter
        selectRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        clearAllBtn = contentView.findViewById(R.id.clear_all)

        measureTypeAdapter.setOnItemClickListener(object : OnItemClickListener { override fun onItemClick(view: View, position: Int) {
            // The click is ignored when the view model reports no room for more items or there are
            // no channel types.
            if (measureVm.canAddMore() && measureVm.channelTypes.isNotEmpty()) {
                // Turns the clicked resource back into its key; each entry has its own drawable
                // and string pair, so one resource matches one key.
                val typeKey = NumberUtils.findKeyByValue(measureResMap, measureTypes[position])
                if (typeKey is MeasureKey.ChannelT) {
                    // The new item is bound to whichever channel the selector shows at the moment
                    // of the click, not to a stored choice.
                    val selectData = MeasureItemChannel(channelSelectView.getSelectedType().ordinal, typeKey.type)
                    InstrContextLog.Trg.logd("refreshList")
                    measureVm.addSelectData(selectData)
                } else if (typeKey is MeasureKey.DelayKey) {
                    // delay and phase only apply to CH1-CH4 and Math
                    if (channelSelectView.getSelectedType().ordinal < 5) {
                        // Delay takes its source from timeState, while phase uses dutyState; each
                        // dialog reads the state it was given here.
                        measureVm.timeState.sourceIndex = channelSelectView.getSelectedType().ordinal
                        mainVm.dialogEvents.onNext(DisplayEvent.MeasureDelayEvent(true))
                    }
                } else if (typeKey is MeasureKey.PhaseKey) {
                    if (channelSelectView.getSelectedType().ordinal < 5) {
                        // PhaseSelectFragment shows this index as the fixed first channel of the
                        // phase pair.
                        measureVm.dutyState.sourceIndex = channelSelectView.getSelectedType().ordinal
                        mainVm.dialogEvents.onNext(DisplayEvent.MeasurePhaseEvent(true))
                    }
                }
            }
        } })
        selectAdapter.setOnItemClickListener(object : OnItemClickListener { override fun onItemClick(view: View, position: Int) {
            // The position indexes selectedListItems, so that list must stay in the same order as
            // the items given to selectAdapter.
            measureVm.updateSelected(measureVm.selectedListItems[position], false)
        } })
        clearAllBtn.setOnClickListener(::onClearAllClick)

        // observeForever has no lifecycle owner, so this observer stays registered for as long as
        // the LiveData holds it, whether or not the tab is shown.
        measureVm.typesLiveData.observeForever(::onSelectedListChanged)
    }

    private fun onSelectedListChanged(list: List<MeasureItem>) {
        selectAdapter.setItems(list)
    }

    /**
     * Applies the channel list first, then the selection, so the source to select is already among
     * the displayed channels.
     */
    private fun updateChannelSelect() {
        val channelTypes = measureVm.channelTypes
        channelSelectView.setDisplayChannelTypes(channelTypes)
        channelSelectView.setChannelRgSelect(measureVm.measureSource)
    }

    /**
     * Only activation refreshes the selector; deactivation leaves everything as it is.
     */
    override fun setActive(bool: Boolean) {
        if (bool) {
            updateChannelSelect()
        }
    }

    override val view: View
        get() = rootLayout
}
