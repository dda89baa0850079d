/*
 * Binds a fixed list of MeasureTypeRes entries to buttons, using each entry's string resource as
 * the text and its drawable resource as the background. The list is given at construction and is
 * never changed here, so the row count stays the same for the adapter's life. A tap on a button is
 * logged and then forwarded to the OnItemClickListener with the row's adapter position.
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
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.measure.MeasureTypeRes
import com.brinodex.widget.OnItemClickListener

class MeasureTypeAdapter(
    private val context: Context,
    private val measureTypeStrList: List<MeasureTypeRes>
) :
    RecyclerView.Adapter<MeasureTypeAdapter.MeasureTypeViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MeasureTypeViewHolder, position: Int) {
        // Text and background both come from the same entry, so a row always shows one
        // MeasureTypeRes consistently.
        val itemText = context.getString(measureTypeStrList[position].string)
        holder.button.text = itemText
        holder.button.background =
            context.resources.getDrawable(measureTypeStrList[position].drawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeasureTypeViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_measure_type_view, parent, false)
        return MeasureTypeViewHolder(view)
    }

    override fun getItemCount(): Int = measureTypeStrList.size


    inner class MeasureTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.measure_type_text)

        init {
            button.setOnClickListener { v ->
                InstrContextLog.Trg.logd("onItemClick:${this.adapterPosition}")
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.onItemClick(v, this.adapterPosition)
            }
        }
    }
}
