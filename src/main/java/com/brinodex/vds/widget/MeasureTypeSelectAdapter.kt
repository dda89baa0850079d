/*
 * Shows a list of MeasureItem objects as buttons. Each button's label and background come from
 * measureTypeResMap, and its text colour comes from channelColorMap. Binding turns each item into
 * a MeasureKey and a ChannelType and then looks both up in those maps. setItems replaces the list
 * and rebinds every row, and taps are forwarded to the OnItemClickListener with the row's adapter
 * position.
 */
package com.brinodex.vds.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.vds.launch.measure.MeasureKey
import com.brinodex.vds.launch.measure.MeasureTypeRes
import com.brinodex.widget.OnItemClickListener

class MeasureTypeSelectAdapter(
    private val context: Context,
    private val channelColorMap: Map<ChannelType, Int>,
    private val measureTypeResMap: Map<MeasureKey, MeasureTypeRes>,
) :
    RecyclerView.Adapter<MeasureTypeSelectAdapter.MeasureTypeSelectViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private val measureItems: MutableList<MeasureItem> = mutableListOf()

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MeasureTypeSelectViewHolder, position: Int) {
        val mItem = measureItems[position]

        // Fallbacks for items that match no branch below: PhaseKey picks the label and CH1 picks
        // the colour.
        var mType: MeasureKey = MeasureKey.PhaseKey
        var ch = ChannelType.CH1
        when (mItem) {
            is MeasureItemChannel -> {
                mType = MeasureKey.ChannelT(mItem.type)
                // If fromIndex gives null for this channel index, the !! throws a
                // NullPointerException during binding.
                ch = ChannelType.fromIndex(mItem.channel)!!
            }
            is MeasureItemDelay -> {
                // A Duty delay keeps the PhaseKey default and so shows the phase label, while
                // every other delay value type shows the delay label. The colour follows the first
                // of the item's channels.
                if (mItem.valueType != DelayValueType.Duty) {
                    mType = MeasureKey.DelayKey
                }
                ch = ChannelType.fromIndex(mItem.channels.first.channel)!!
            }
            else -> Unit
        }

        // Both lookups use !!, so a MeasureKey with no entry in measureTypeResMap makes binding
        // throw a NullPointerException.
        val itemText = context.getString(measureTypeResMap[mType]!!.string)
        holder.button.text = itemText
        holder.button.background =
            context.resources.getDrawable(measureTypeResMap[mType]!!.drawable)
        // channelColorMap holds colour resource ids, which are resolved here. For example, a
        // MeasureItemChannel on CH1 is coloured with channelColorMap[CH1], and a channel missing
        // from the map throws.
        holder.button.setTextColor(
            context.resources.getColor(
                channelColorMap[ch]!!
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MeasureTypeSelectViewHolder {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_measure_type_select_view, parent, false)
        return MeasureTypeSelectViewHolder(view)
    }

    override fun getItemCount(): Int = measureItems.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(dataList: List<MeasureItem>) {
        measureItems.clear()
        measureItems.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class MeasureTypeSelectViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val button: Button

        init {
            button = itemView.findViewById(R.id.measure_type_select_text)
            button.setOnClickListener { v ->
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onItemClick(v, this.adapterPosition)
            }
        }
    }
}
