/*
 * Hosts a horizontal tab strip above a content area that swaps between category tabs. A click
 * selects the tab in the adapter and maps its position to an AutoMotiveType. showType then
 * deactivates the current tab, reuses or builds an AutoMotiveView2 for that type, and mounts its
 * view. Built tabs stay cached, and setActive forwards only to the tab on screen.
 */
package com.brinodex.vds.launch.automotive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.automotive.AutomotiveViewModel
import app.automotive.net.HttpResponseEntity
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.widget.MenuTabAdapter
import com.brinodex.widget.OnItemClickListener

class AutoMotiveView(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val helpData: HttpResponseEntity
) : MainMenuTab() {

    enum class AutoMotiveType {
        Circuits,

        Sensor,

        Actuators,

        Ignition,

        Networks,

        Combination,
    }

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.item_auto_motive, null)

    private val viewModel: AutomotiveViewModel = ViewModelProvider(viewModelStoreOwner)[AutomotiveViewModel::class.java]

    private val tabRecyclerView: RecyclerView = rootView.findViewById(R.id.main_menu_tab_recyclerView)
    private val contentContainer: FrameLayout = rootView.findViewById(R.id.main_menu_sub_content)

    /**
     * Each type's tab is built at most once and then reused on later switches.
     */
    private val typeViews = mutableMapOf<AutoMotiveType, MainMenuTab>()
    private var currentView : MainMenuTab? = null

    init {
        val adapter = MenuTabAdapter(context)
        tabRecyclerView.adapter = adapter
        adapter.setItems(viewModel.getGroupNames())
        adapter.setSelectedIndex(0)
        adapter.setOnItemClickListener(TabClickListener(adapter, this))
        tabRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Circuits is shown first, matching the adapter's selected index 0.
        showType(AutoMotiveType.Circuits)
    }

    private fun showType(type: AutoMotiveType) {
        // The previous tab is deactivated before the new one is activated, so only one tab is
        // active at a time.
        currentView?.setActive(false)
        val view = typeViews[type] ?: createTypeView(type)
        contentContainer.removeAllViews()
        contentContainer.addView(view.view)
        currentView = view
        view.setActive(true)
    }

    private fun createTypeView(type: AutoMotiveType): MainMenuTab {
        // The ordinal is passed as the category index, for example 4 for Networks.
        val view = AutoMotiveView2(context, viewModelStoreOwner, type.ordinal, helpData.data)
        typeViews[type] = view
        return view
    }

    override fun setActive(active: Boolean) {
        currentView?.setActive(active)
    }

    override val view: View get() = rootView


    private class TabClickListener(
        private val adapter: MenuTabAdapter,
        private val view: AutoMotiveView
    ) : OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            adapter.setSelectedIndex(position)
            // The position indexes the enum directly, so the group names must follow
            // AutoMotiveType's order; position 2 opens Actuators.
            view.showType(AutoMotiveType.values()[position])
        }
    }


}
