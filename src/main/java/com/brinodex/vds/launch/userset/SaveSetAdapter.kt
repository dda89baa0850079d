/*
 * Shows saved setting entries as rows with a name line and a path-and-time line. Each row has a
 * button that reports its position to the single registered OnItemClickListener. The content lives
 * in items and is replaced wholesale through updateItems, which redraws every row.
 */
package com.brinodex.vds.launch.userset

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.brabera.SaveSetIndexInfo
import com.brinodex.vds.launch.R
import com.brinodex.widget.OnItemClickListener

class SaveSetAdapter(private val context: Context) : RecyclerView.Adapter<SaveSetAdapter.SaveSetViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Public and mutable, so changes made directly here stay invisible until the adapter is
     * notified, as updateItems does.
     */
    val items: MutableList<SaveSetIndexInfo> = arrayListOf()
    /**
     * The label prefixes are read once at construction. Bound text is pathStr plus path, two
     * spaces, then dateStr plus time.
     */
    private val pathStr: String = context.resources.getString(R.string.main_menu_userset_save_path)
    private val dateStr: String = context.resources.getString(R.string.main_menu_userset_save_date)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SaveSetViewHolder, position: Int) {
        holder.nameView.text = items[position].name
        holder.infoView.text =
            "$pathStr${items[position].path}  $dateStr${items[position].time}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveSetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_save_set_list, parent, false)
        return SaveSetViewHolder(view)
    }


    /**
     * Clears and refills in place, so the list object stays the same, then redraws all rows
     * instead of computing which items changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(newItems: List<SaveSetIndexInfo>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Inner so the button handler can reach the adapter's current listener. Only the button, not
     * the whole row, raises clicks.
     */
    inner class SaveSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.item_save_set_local_name)
        val infoView: TextView = itemView.findViewById(R.id.item_save_set_local_info)
        private val buttonView: Button = itemView.findViewById(R.id.item_save_set_btn)

        init {
            buttonView.setOnClickListener { onButtonClick(it) }
        }

        private fun onButtonClick(view: View) {
            // adapterPosition is read at click time, so it follows later moves in the list. It is
            // RecyclerView.NO_POSITION when the holder no longer has a bound position.
            onItemClickListener?.onItemClick(view, adapterPosition)
        }

    }
}
