/*
 * Feeds saved-record entries to a RecyclerView, one row per SaveRecordIndexInfo with a name, a
 * path and date line, a checkbox and an action button. checkedStates runs parallel to items:
 * setItems replaces both and unchecks every box, binding reads from it, checkbox changes write
 * back to it, and the action button forwards the row position to itemClickListener.
 */
package com.brinodex.vds.launch.userset

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recordplay.SaveRecordIndexInfo
import com.brinodex.vds.launch.R
import com.brinodex.widget.OnItemClickListener

/**
 * 保存记录回放使用的适配器
 */
class SaveRecordAdapter internal constructor(private val context: Context) :
    RecyclerView.Adapter<SaveRecordAdapter.SaveRecordHolder>() {

    // 列表项标签文本
    private val savePathString = context.resources.getString(R.string.main_menu_userset_save_path)
    private val saveDateString = context.resources.getString(R.string.main_menu_userset_save_date)

    // 列表点击监听
    private var itemClickListener: OnItemClickListener? = null

    // 创建列表项
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SaveRecordHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_playback_list, parent, false)
        return SaveRecordHolder(view)
    }

    // 存储数据
    val items: MutableList<SaveRecordIndexInfo> = ArrayList()

    // 刷新集合
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<SaveRecordIndexInfo>) {
        this.items.clear()
        this.items.addAll(list)
        checkedStates.clear()
        // Keeps checkedStates the same size as items, e.g. three records give [false, false,
        // false]; onBindViewHolder indexes both lists with the same position.
        for (i in this.items) checkedStates.add(false)
        notifyDataSetChanged()
    }

    // 返回数据总数
    override fun getItemCount(): Int {
        return items.size
    }

    // 列表点击事件
    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    // 数据绑定
    override fun onBindViewHolder(holder: SaveRecordHolder, i: Int) {
        holder.nameText.text = items[i].name
        // The label texts are joined directly, with two spaces between the path part and the date
        // part.
        holder.infoText.text = savePathString + items[i].directoryPath + "  " + saveDateString + items[i].time
        // Set before the new listener is attached, so the row shows the stored state for this
        // position.
        holder.selectBox.isChecked = checkedStates[i]

        // Writes by adapterPosition, so a recycled holder updates the row it currently shows:
        // checking row 1 of three gives [false, true, false].
        holder.selectBox.setOnCheckedChangeListener { _, b ->
            checkedStates[holder.adapterPosition] = b
        }
        holder.actionButton.setOnClickListener {
            // Passes the position captured at bind time, not adapterPosition.
            itemClickListener?.onItemClick(it, i)
        }
    }

    // 复选框选中状态
    val checkedStates: MutableList<Boolean> = ArrayList()

    // 列表项视图
    inner class SaveRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectBox: CheckBox
        val nameText: TextView
        val infoText: TextView
        val actionButton: Button

        init {
            selectBox = itemView.findViewById(R.id.item_cb_select)
            nameText = itemView.findViewById(R.id.item_save_record_name)
            infoText = itemView.findViewById(R.id.item_save_record_info)
            actionButton = itemView.findViewById(R.id.item_save_record_btn)
        }
    }

}
