/*
 * Builds a bus trigger tab with a tag list that picks a BusType and a body that shows either the
 * LIN panel or the CAN panel. Both panels are built up front over the same busVM, and their
 * layouts stay inflated. Switching type only flips visibility and asks the shown panel to redraw.
 * A tag selection writes busVM.busType, refreshes the body, and then sets levelMode on the shared
 * TriggerDetailViewModel according to busVM.triggerChannel.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.LayoutTextAdapter
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.zhy.view.flowlayout.TagFlowLayout

class BusTriggerPage(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val busVM: BusTriggerViewModel
) : MainMenuTab() {

    override val view: View =
        LayoutInflater.from(context).inflate(R.layout.trigger_bus_right_view, null)

    private val decodeLinLayout = view.findViewById<LinearLayout>(R.id.bus_right_lin_layout)
    private val decodeCanLayout = view.findViewById<LinearLayout>(R.id.bus_right_can_layout)

    private val decodeLinPage: BusTriggerPanel =
        BusTriggerPanel(context, decodeLinLayout, viewModelStoreOwner, busVM)

    private val decodeCanPage: BusCanPanel =
        BusCanPanel(context, decodeCanLayout, viewModelStoreOwner, busVM)

    private val sourceText: TextView = view.findViewById<TextView>(R.id.bus_source_tv)

    private val busTypeFlow: TagFlowLayout = view.findViewById<TagFlowLayout>(R.id.bus_type_tf)

    private val triggerLevelVM =
        ViewModelProvider(viewModelStoreOwner).get(TriggerDetailViewModel::class.java)

    /**
     * Reads the current busType on each call, so it follows changes made elsewhere; a null type,
     * or any type other than CAN and LIN, leaves both layouts as they were and redraws neither
     * panel.
     */
    private fun refreshBusLayout() {
        when (busVM.busType.get()) {
            BusType.CAN -> {
                decodeLinLayout.visibility = View.GONE
                decodeCanLayout.visibility = View.VISIBLE
                decodeCanPage.refresh()
            }

            BusType.LIN -> {
                decodeLinLayout.visibility = View.VISIBLE
                decodeCanLayout.visibility = View.GONE
                decodeLinPage.updateViews()
            }

            else -> {}
        }
    }

    override fun setActive(be: Boolean) {
        if (be) {
            refreshBusLayout()
            // The adapter lists BusType.values() in declaration order, so the ordinal is the tag
            // index; for example, the third declared type has ordinal 2 and selects the third tag,
            // and a null type selects index 0.
            busTypeFlow.adapter.setSelectedList(busVM.busType.get()?.ordinal ?: 0)
            // With triggerChannel 1 the label reads "S1".
            sourceText.text = "S" + busVM.triggerChannel
        }
    }

    init {
        busTypeFlow.adapter = LayoutTextAdapter(
            context,
            BusType.values().toList(),
            R.layout.trigger_bus_source_textview
        )
        // An empty selection set is skipped by firstOrNull, so deselecting a tag keeps the
        // previous type.
        busTypeFlow.setOnSelectListener { selectSet ->
            selectSet.firstOrNull()?.let { sel ->
                busVM.busType.set(BusType.values()[sel])
                refreshBusLayout()
                // Only channels 1 and 2 update levelMode; any other channel leaves it unchanged.
                when (busVM.triggerChannel) {
                    1 -> {
                        triggerLevelVM.levelMode.set(
                            DecodeSelection.BusCanSelection(
                                triggerLevelVM.busS1,
                                triggerLevelVM.cansS1
                            )
                        )
                    }

                    2 -> {
                        triggerLevelVM.levelMode.set(
                            DecodeSelection.BusCanPreset(
                                triggerLevelVM.busS2,
                                triggerLevelVM.cansS2
                            )
                        )
                    }
                }
            }
        }
    }

}
