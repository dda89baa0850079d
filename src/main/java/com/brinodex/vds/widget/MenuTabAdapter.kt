/*
 * Binds string labels to menu tab rows in a RecyclerView and highlights at most one of them.
 * setItems replaces the whole list. setSelectedIndex moves the highlight by redrawing only the old
 * and new rows. onBindViewHolder picks each row's background by comparing its position with
 * selectedIndex, and clicks go by position to the listener given to setOnItemClickListener.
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

class MenuTabAdapter(private val context: Context) : RecyclerView.Adapter<MenuTabAdapter.MenuTabViewHolder>() {
    private val items = mutableListOf<String>()
    private var itemClickListener: OnItemClickListener? = null
    /**
     * -1 means no tab is highlighted.
     */
    private var selectedIndex = -1

    inner class MenuTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label: TextView = itemView.findViewById(R.id.item_main_menu_tab_text)

        init {
            itemView.setOnClickListener {
                // NO_POSITION occurs while a row is being removed or before layout, so the click
                // is dropped instead of reporting -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onItemClick(it, adapterPosition)
            }
        }

        fun getLabel(): TextView {
            return label
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MenuTabViewHolder, position: Int) {
        val item = items[position]
        holder.getLabel().text = item
        // Both branches set a background because recycled holders keep the drawable from their
        // previous position.
        if (position == selectedIndex) {//选中项
            holder.getLabel().background = context.resources.getDrawable(R.drawable.btn_click)
        } else {
            holder.getLabel().background = context.resources.getDrawable(R.drawable.btn_normal)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuTabViewHolder {
        val view = LayoutInflater.from(context).inflate(
                R.layout.item_main_menu_tab, parent, false
        )
        return MenuTabViewHolder(view)
    }

    /**
     * selectedIndex is kept across this reset, so the highlight stays on the same position, not on
     * the same label.
     */
    fun setItems(dataList: List<String>) {
        items.clear()
        this.items.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        if (index != selectedIndex) {
            // Example: moving from 2 to 5 redraws row 2 with btn_normal and row 5 with btn_click;
            // from -1, only the new row is redrawn.
            if (selectedIndex != -1) {
                notifyItemChanged(selectedIndex)
            }
            selectedIndex = index
            notifyItemChanged(index)
        }
    }
}
