/*
 * Builds a menu tab holding four channel rows, each bound both ways to one channel item of the
 * reference view model. A row's switch mirrors the item's checked flag and writes user toggles
 * back to it, and two text views follow the item's file name and path. Tapping a row's content
 * posts a display event carrying that row's index to the scale view model's dialog event stream.
 * Both view models come from the owner passed in and are resolved lazily, so the reference model
 * is first created while the rows are built in init.
 */
package com.brinodex.vds.launch.ref

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.panel.DisplayEvent
import app.ui.observeBooleanImmediately
import app.ui.observeObjectImmediately
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.ref.vm.ReferenceViewModel

class ChannelMenu(private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) :
    MainMenuTab() {

    /**
     * Only touched from a row's click handler, so this view model is not resolved until the first
     * tap.
     */
    private val mainViewModel by lazy { ViewModelProvider(viewModelStoreOwner)[ChannelScaleViewModel::class.java] }
    private val channelViewModel by lazy { ViewModelProvider(viewModelStoreOwner)[ReferenceViewModel::class.java] }

    private val root = FrameLayout(context)

    override val view: View
        get() = root

    /**
     * Keyed by zero-based row index; each index is written once in init.
     */
    private val rows: MutableMap<Int, ChannelRow> = mutableMapOf()

    init {
        val menu = LayoutInflater.from(context).inflate(R.layout.channel_menu_ref, root)
        // Needs at least four channel items; layout rows r1 to r4 map to channel indices 0 to 3.
        addRow(0, menu.findViewById(R.id.ref_menu_r1), channelViewModel.channels[0])
        addRow(1, menu.findViewById(R.id.ref_menu_r2), channelViewModel.channels[1])
        addRow(2, menu.findViewById(R.id.ref_menu_r3), channelViewModel.channels[2])
        addRow(3, menu.findViewById(R.id.ref_menu_r4), channelViewModel.channels[3])
    }

    private fun addRow(index: Int, root: View, vm: ReferenceViewModel.ChannelItem) {
        val ch = ChannelRow(index, root, vm)
        rows[index] = ch
    }

    private inner class ChannelRow(val index: Int, root: View, vm: ReferenceViewModel.ChannelItem) {
        val switchView: SwitchCompat = root.findViewById(R.id.ref_channel_switch)
        private val contentView = root.findViewById<View>(R.id.ref_channel_recall_content)
        val nameView: TextView = root.findViewById(R.id.ref_channel_recall_name)
        val timeView: TextView = root.findViewById(R.id.ref_channel_recall_time)

        init {
            // The title is one-based, so index 0 shows "R1" and index 3 shows "R4".
            val sos = "R${index + 1}"
            root.findViewById<TextView>(R.id.ref_channel_title1).text = sos

            // The change listener is attached below, after these observers, so any value pushed
            // into the switch while they register is not written back to the view model.
            observeBooleanImmediately(vm.checked) {
                switchView.isChecked = vm.checked.get()
            }
            observeObjectImmediately(vm.fileName) {
                nameView.text = vm.fileName.get()
            }
            observeObjectImmediately(vm.filePath) {
                // The view named for time shows the item's file path.
                timeView.text = vm.filePath.get()
            }

            switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                vm.checked.set(isChecked)
            }

            contentView.setOnClickListener {
                // The event carries this row's zero-based index, so a receiver knows which channel
                // to fill.
                mainViewModel.dialogEvents.onNext(DisplayEvent.RefDisplayEvent(index, true))
            }
        }
    }

}
