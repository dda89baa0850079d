/*
 * Shows reference entries in a RecyclerView, one row per entry with its name, path and time.
 * replaceItems swaps in a whole new list and redraws every row. A row tap is passed to the single
 * registered listener with its adapter position, and the listener uses the public items list to
 * map that position back to the entry.
 */
package com.brinodex.vds.launch.ref

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reference3.ReferenceIndexInfo
import com.brinodex.vds.launch.R
import com.brinodex.widget.OnItemClickListener

class ReferenceListAdapter : RecyclerView.Adapter<ReferenceListAdapter.ReferenceViewHolder>() {

    /**
     * Public so a click listener can look up the tapped entry; changing it directly without a
     * notify call leaves the rows stale.
     */
    val items: MutableList<ReferenceIndexInfo> = mutableListOf()
    /**
     * Null until set, and taps are ignored while it is null.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceViewHolder {
        val layoutRes = R.layout.item_ref_local_list
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(layoutRes, parent, false)
        return ReferenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReferenceViewHolder, position: Int) {
        holder.nameText.text = items[position].name
        holder.pathText.text = items[position].filePath
        holder.timeText.text = items[position].time
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(list: List<ReferenceIndexInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class ReferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.item_ref_local_name)
        val pathText: TextView = itemView.findViewById(R.id.item_ref_local_path)
        val timeText: TextView = itemView.findViewById(R.id.item_ref_local_time)

        init {
            itemView.setOnClickListener {
                // The position can be NO_POSITION while the row is being removed or laid out, and
                // such taps are dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onItemClick(it, position)
                }
            }
        }
    }

}
