/*
 * Recycler adapter over a fixed array of tab labels, in which at most one tab is marked with a
 * bottom drawable and bold text. Taps are forwarded to OnItemClickListener with their position.
 * The caller then calls selectPosition, which toggles the mark, rebinds the affected rows and
 * reports the old and new index to OnRangeChangeListener.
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
import com.brinodex.widget.OnRangeChangeListener

class TopMenuAdapter(private val context: Context, private val mDataList: Array<String>) : RecyclerView.Adapter<TopMenuAdapter.TopMenuHolder>() {

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    /**
     * -1 means no tab is marked.
     */
    private var selectedIndex = -1

    //用户单选某个item响应
    private var selectedChangeListener: OnRangeChangeListener? = null

    fun setOnSelectedChangeListener(listener: OnRangeChangeListener) {
        selectedChangeListener = listener
    }

    override fun getItemCount() = mDataList.size

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: TopMenuHolder, position: Int) {
        val text = mDataList[position]
        holder.textView.text = text
        if (position==selectedIndex){
            val drawable=context.resources.getDrawable(R.drawable.top_menu_item_select_bg)
            // setCompoundDrawables uses the drawable's own bounds, which start empty, so it is
            // sized to its minimum width and height before it is placed at the bottom.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            holder.textView.setCompoundDrawables(null, null, null, drawable)
            holder.textView.paint.isFakeBoldText = true
        }else {
            holder.textView.setCompoundDrawables(null, null, null, null)
            holder.textView.paint.isFakeBoldText = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopMenuHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_top_menu_tab, parent, false)
        return TopMenuHolder(itemView)
    }

    inner class TopMenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.item_top_menu_tab_text)

        init {
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onItemClick(it, adapterPosition)
            }
        }
    }

    /**
     * Picking a new position marks it and unmarks the old one, while picking the marked position
     * again clears the mark. E.g. with 1 marked, selectPosition(3) reports (1, 3) and a second
     * selectPosition(3) reports (3, -1).
     */
    fun selectPosition(position: Int) {
        val oldPosition = selectedIndex
        if (position != selectedIndex) {
            if (oldPosition != -1) notifyItemChanged(oldPosition)
            selectedIndex = position
            notifyItemChanged(selectedIndex)
        } else {
            //do not select = cancel select
            selectedIndex = -1
            notifyItemChanged(position)
        }

        // Reached on both paths, including the clear, so the listener sees -1 as the new index
        // when nothing remains marked.
        selectedChangeListener?.onRangeChanged(oldPosition, selectedIndex)
    }
}
