/*
 * Lists strings as radio buttons in a RecyclerView and marks one row as selected by swapping its
 * button drawable. setItems replaces the list and redraws all rows. selectedPosition, which is -1
 * when nothing is marked, decides which row gets the selected drawable on bind. A tap only reports
 * the adapter position to the OnItemClickListener, and the caller moves the mark with
 * setSelectedPosition.
 */
package com.brinodex.vds.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.widget.OnItemClickListener

class RadioTypeAdapter(
    private val context: Context
) :
    RecyclerView.Adapter<RadioTypeAdapter.RadioTypeViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private val items: MutableList<String> = mutableListOf()
    /**
     * Survives setItems unchanged, so the same index stays marked in a new list as long as it is
     * still in range.
     */
    private var selectedPosition = -1

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Rebinds just the previously and the newly selected rows. For example, going from -1 to 3
     * notifies only row 3, and repeating the current index does nothing.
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
    override fun onBindViewHolder(holder: RadioTypeViewHolder, position: Int) {
        val itemText = items[position]
        holder.radioButton.text = itemText
        // Both branches set a drawable because a recycled holder keeps whatever drawable the
        // previous row had.
        if (position == selectedPosition) {
            holder.radioButton.setButtonDrawable(context.resources.getDrawable(R.drawable.radiobutton_selected_style))
        } else {
            holder.radioButton.setButtonDrawable(context.resources.getDrawable(R.drawable.radiobutton_unselected_style))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioTypeViewHolder {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_auto_motive_type_item_tab, parent, false)
        return RadioTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    fun setItems(dataList: List<String>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class RadioTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.item_auto_motive_type_item_rb)

        init {
            // The listener is on the RadioButton itself, and taps made while the holder has no
            // adapter position are ignored.
            radioButton.setOnClickListener { v ->
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onItemClick(v, this.adapterPosition)
            }
        }
    }
}
