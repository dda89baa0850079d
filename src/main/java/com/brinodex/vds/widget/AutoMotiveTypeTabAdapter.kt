/*
 * Shows a row of string labels as selectable tabs in a RecyclerView and reports taps to an
 * OnItemClickListener. setItems replaces the whole list and redraws every row. Binding reads
 * selectedPosition to choose between the selected and the unselected background. A tap does not
 * move the highlight by itself: the listener only receives the adapter position, and the caller
 * must call setSelectedPosition for the change to show.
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

class AutoMotiveTypeTabAdapter(
    private val context: Context,
) :
    RecyclerView.Adapter<AutoMotiveTypeTabAdapter.TypeTabViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private val items: MutableList<String> = mutableListOf()
    /**
     * Index of the highlighted tab, or -1 when none is highlighted. setItems leaves it unchanged,
     * so after a new list the same index stays highlighted if it is still in range.
     */
    private var selectedPosition = -1

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Redraws only the old and the new row instead of the whole list. For example, moving from 2
     * to 5 rebinds rows 2 and 5, and passing the current index does nothing.
     */
    fun setSelectedPosition(position: Int) {
        if (position != selectedPosition) {//之前选中的非-1
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = position
            //更新当前选中
            notifyItemChanged(selectedPosition)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: TypeTabViewHolder, position: Int) {
        val itemText = items[position]
        holder.label.text = itemText
        // Every bind sets one of the two backgrounds, because a recycled holder still carries the
        // drawable of the row it showed before.
        if (position == selectedPosition) {
            holder.label.background = context.resources.getDrawable(R.drawable.dialog_btn_select)
        } else {
            holder.label.background =
                context.resources.getDrawable(R.drawable.dialog_trigger_bus_btn_unselect)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeTabViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_auto_motive_type_tab, parent, false)
        return TypeTabViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    fun setItems(dataList: List<String>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class TypeTabViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.item_auto_motive_type_rb)

        init {
            // Clicks that arrive while the holder has no adapter position, such as during removal,
            // are dropped, so the listener never receives NO_POSITION.
            itemView.setOnClickListener { v ->
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onItemClick(v, this.adapterPosition)
            }
        }
    }
}
