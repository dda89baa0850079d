/*
 * Shows the LIN or CAN trigger panel for one bus view model, choosing by busVM.busType each time
 * the tab becomes active. Both panels are built once and kept inflated, so switching only flips
 * visibility and asks the shown panel to redraw.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel

class BusTriggerView(
    context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val busVM: BusTriggerViewModel
) : MainMenuTab() {

    override val view: View =
        LayoutInflater.from(context).inflate(R.layout.main_menu_trigger_lin, null)

    private val linLayout = view.findViewById<LinearLayout>(R.id.trigger_lin_layout)
    private val canLayout = view.findViewById<LinearLayout>(R.id.trigger_can_layout)

    private val linPage: LinTriggerPanel =
        LinTriggerPanel(context, linLayout, viewModelStoreOwner, busVM)

    private val canPage: CanTriggerPanel =
        CanTriggerPanel(context, canLayout, viewModelStoreOwner, busVM)

    override fun setActive(be: Boolean) {
        if (be) {
            // Deactivation does nothing here; a null type, or any type other than CAN and LIN,
            // keeps the previous visibility.
            when (busVM.busType.get()) {
                BusType.CAN -> {
                    linLayout.visibility = View.GONE
                    canLayout.visibility = View.VISIBLE
                    canPage.updateDisplay()
                }

                BusType.LIN -> {
                    linLayout.visibility = View.VISIBLE
                    canLayout.visibility = View.GONE
                    linPage.updateViews()
                }

                else -> {}
            }

        }
    }

}
