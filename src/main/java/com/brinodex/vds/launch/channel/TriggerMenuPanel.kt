/*
 * Provides a menu tab whose view is a bare LinearLayout filled with element_right_other, and hands
 * that layout to ChannelMathMenu and DecodeMenuPanel to populate. Both trigger view models come
 * from the given owner, so they are shared with other users of that owner.
 */
package com.brinodex.vds.launch.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel as TriggerLevelVM
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel as TriggerVM

class TriggerMenuPanel(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewmodel: ChannelListVM
) : MainMenuTab() {
    private val rootLayout = LinearLayout(context)

    override val view: View get() = rootLayout

    override fun setActive(active: Boolean) {

    }

    /**
     * These initializers run before the init block below, because Kotlin runs property
     * initializers and init blocks in source order; the init block reads triggerViewModel.
     */
    private val triggerViewModel = ViewModelProvider(viewModelStoreOwner).get(TriggerVM::class.java)
    private val triggerLevelViewModel = ViewModelProvider(viewModelStoreOwner).get(TriggerLevelVM::class.java)

    init {
        // With a non-null root, inflate attaches the layout to rootLayout and returns rootLayout
        // itself, so both menus work on the tab's own root view.
        val panel = LayoutInflater.from(context).inflate(R.layout.element_right_other, rootLayout)
        ChannelMathMenu(context, panel, viewModelStoreOwner, viewmodel)
        val busFirstVM = triggerViewModel.bus1ViewModel
        val busSecondVM = triggerViewModel.bus2ViewModel
        DecodeMenuPanel(context, panel, busFirstVM, busSecondVM, triggerLevelViewModel)
    }
}
