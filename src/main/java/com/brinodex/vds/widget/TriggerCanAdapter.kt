/*
 * Recycler adapter for a row of text buttons, in which the selected button gets the select
 * background and the others get the unselect background. setItems replaces the labels, and taps
 * report their position to OnItemClickListener. selectPosition moves the selection and rebinds
 * only the two rows involved; selecting the current position again changes nothing.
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
import com.brinodex.widget.OnItemClickListener

class TriggerCanAdapter(private val context: Context) : RecyclerView.Adapter<TriggerCanAdapter.TriggerCanHolder>() {

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    private var items: MutableList<String> = mutableListOf()
    /**
     * -1 means nothing is selected; setItems keeps this index, so the same position stays selected
     * across list swaps.
     */
    private var selectedIndex = -1

    override fun getItemCount() = items.size

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: TriggerCanHolder, position: Int) {
        val text = items[position]
        holder.textView.text = text
        if (position==selectedIndex){
            // Both branches set a background, because a recycled holder may still carry the one
            // from its previous row.
            holder.textView.background = context.resources.getDrawable(R.drawable.dialog_btn_select)
        }else {
            holder.textView.background = context.resources.getDrawable(R.drawable.dialog_trigger_bus_btn_unselect)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TriggerCanHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_trigger_can_btn, parent, false)
        return TriggerCanHolder(itemView)
    }

    inner class TriggerCanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.trigger_can_text)
        init {
            itemView.setOnClickListener {
                // NO_POSITION is reported while the row is being removed or waiting for layout, so
                // such taps are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onItemClick(it, adapterPosition)
            }
        }
    }

    fun setItems(dataList: List<String>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    fun selectPosition(position: Int) {
        val oldPosition = selectedIndex
        if (position != selectedIndex) {
            // The old row is notified before the index changes, but the rebind happens later on
            // layout, when selectedIndex already holds the new value.
            if (oldPosition != -1) notifyItemChanged(oldPosition)
            selectedIndex = position
            notifyItemChanged(selectedIndex)
        }
    }
}
