/*
 * Shows measurement entries as RecyclerView rows, each with a colored title and value. setData
 * replaces the whole list and redraws it. For each row, onBindViewHolder maps the entry's type to
 * a MeasureKey, which picks the title string resource, and to a ChannelType, which picks the text
 * color, using the two maps passed in.
 */
package com.brinodex.vds.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.vds.launch.measure.MeasureKey
import com.brinodex.vds.launch.measure.MeasureTypeRes
import com.brinodex.vds.launch.measure.vm.MeasureTypeSelectData

class MeasureTypeAdapter2(
    private val context: Context, private val channelColorMap: Map<ChannelType, Int>,
    private val measureTypeResMap: Map<MeasureKey, MeasureTypeRes>
) : RecyclerView.Adapter<MeasureTypeAdapter2.MeasureViewHolder>() {
    /**
     * Holds a copy of the list last passed to setData; binding and the item count both read it by
     * position.
     */
    private var items = mutableListOf<MeasureTypeSelectData>()

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MeasureViewHolder, position: Int) {
        // These defaults stay for items that are neither channel nor delay items, and for Duty
        // delay items: the phase title with the CH1 color.
        var measureKey: MeasureKey = MeasureKey.PhaseKey
        var type: ChannelType = ChannelType.CH1
        when (val measureItem = items[position].type) {
            is MeasureItemChannel -> {
                measureKey = MeasureKey.ChannelT(measureItem.type)
                // Throws if the channel index maps to no ChannelType.
                type = ChannelType.fromIndex(measureItem.channel)!!
            }
            is MeasureItemDelay -> {
                // Duty delay items keep the default key
                if (measureItem.valueType != DelayValueType.Duty) {
                    measureKey = MeasureKey.DelayKey
                }
                // A delay item takes its color from the first of its channels.
                val first = measureItem.channels.first
                type = ChannelType.fromIndex(first.channel)!!
            }
            else -> {}
        }

        // Throws if measureTypeResMap has no entry for the key; the title gets a trailing colon.
        val string = context.getString(measureTypeResMap[measureKey]?.string!!)
        holder.titleView.text = ("$string:")
        // Title and value use the same color, so a channel missing from channelColorMap throws
        // here.
        holder.titleView.setTextColor(context.resources.getColor(channelColorMap[type]!!))
        holder.valueView.text = items[position].value
        holder.valueView.setTextColor(context.resources.getColor(channelColorMap[type]!!))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeasureViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_measure_box_type, parent, false)
        return MeasureViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(dataList: List<MeasureTypeSelectData>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class MeasureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.measure_type_text_title)
        val valueView: TextView = itemView.findViewById(R.id.measure_type_text_value)
    }
}
