/*
 * Recycler adapter that shows a list of text tabs, painting the selected tab white and the rest in
 * the border color. setItems replaces the strings, and taps are forwarded to the registered
 * OnItemClickListener with the tapped position. The caller marks a tab by calling selectPosition,
 * because a tap alone changes no highlight.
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

class MainMenuAdapter(private val context: Context) : RecyclerView.Adapter<MainMenuAdapter.MainMenuHolder>() {

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    private var items: MutableList<String> = mutableListOf()
    /**
     * -1 means nothing is selected; setItems leaves this index as it is, so the same position
     * stays highlighted after the list is replaced.
     */
    private var selectedIndex = -1

    override fun getItemCount() = items.size

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MainMenuHolder, position: Int) {
        val text = items[position]
        holder.textView.text = text
        if (position==selectedIndex){
            holder.textView.setTextColor(context.resources.getColor(R.color.white))
        }else {
            holder.textView.setTextColor(context.resources.getColor(R.color.common_border_color))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_main_menu_tab, parent, false)
        return MainMenuHolder(itemView)
    }

    inner class MainMenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.item_main_menu_tab_text)
        init {
            itemView.setOnClickListener {
                // A holder whose row was removed or is waiting for layout reports NO_POSITION, so
                // such a tap is dropped instead of reporting -1.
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

    /**
     * Only the old and new rows are rebound, e.g. moving from 2 to 5 redraws rows 2 and 5, and
     * selecting the current position again does nothing. The old row is notified before the index
     * changes, but the rebind runs later on layout, when selectedIndex already holds the new
     * value.
     */
    fun selectPosition(position: Int) {
        val oldPosition = selectedIndex
        if (position != selectedIndex) {
            if (oldPosition != -1) notifyItemChanged(oldPosition)
            selectedIndex = position
            notifyItemChanged(selectedIndex)
        }
    }
}
