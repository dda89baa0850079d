/*
 * Builds the trigger menu: a horizontal tab strip of trigger types above a frame that holds the
 * panel for the selected type. Panels are created on first use by createPageDetail, cached per
 * UserTriggerType, and swapped into the frame by showPage, which deactivates the old panel and
 * activates the new one. The selected type is kept in triggerVM.userTriggerType. A click writes
 * that type, and setActive rebuilds the tabs and restores the matching panel.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel
import com.brinodex.vds.launch.trigger.vm.UserTriggerType
import com.brinodex.vds.widget.MenuTabAdapter
import com.brinodex.widget.OnItemClickListener

/**
 * TriggerPage manages the layout and functionality for the trigger menu.
 *
 * @param context The context used to inflate the views.
 * @param viewModelStoreOwner The owner of the view model store.
 */
class TriggerPage(private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) :
    MainMenuTab() {

    private var currentPageDetail: MainMenuTab? = null

    private val triggerVM =
        ViewModelProvider(viewModelStoreOwner).get(TriggerViewModel::class.java)

    /**
     * Maps tab position to type; positions 3 and 4 are the two bus tabs appended after the
     * string-array titles.
     */
    private val typeMaps = mapOf(
        0 to UserTriggerType.Common,
        1 to UserTriggerType.Edge,
        2 to UserTriggerType.Pulse,
        3 to UserTriggerType.S1Bus,
        4 to UserTriggerType.S2Bus,
    )

    /**
     * Each type gets one panel for the life of this page, so its view and listeners are reused on
     * every visit.
     */
    private val cacheDetail = mutableMapOf<UserTriggerType, MainMenuTab>()

    override val view: View =
        LayoutInflater.from(context).inflate(R.layout.main_memu_trigger, null)

    private val triggerTypeRecyclerView =
        view.findViewById<RecyclerView>(R.id.trigger_type_recyclerView)
    private val triggerTypeFrameLayout =
        view.findViewById<FrameLayout>(R.id.trigger_type_frame_layout)

    /**
     * The frame is cleared first so that only one panel shows and a cached view is never added
     * while it is still attached.
     */
    private fun showPage(type: UserTriggerType) {
        currentPageDetail?.setActive(false)
        val find = cacheDetail[type] ?: createPageDetail(type)
        triggerTypeFrameLayout.removeAllViews()
        triggerTypeFrameLayout.addView(find.view)
        currentPageDetail = find
        find.setActive(true)
    }

    private fun createPageDetail(type: UserTriggerType): MainMenuTab {
        val mainMenuTab = when (type) {
            UserTriggerType.Common -> TriggerCommonPanel(context, viewModelStoreOwner)
            UserTriggerType.Edge -> EdgeTriggerView(context, viewModelStoreOwner)
            UserTriggerType.Pulse -> PulseTriggerPage(context,  viewModelStoreOwner)
            UserTriggerType.S1Bus -> BusTriggerView(
                context,
                viewModelStoreOwner,
                triggerVM.bus1ViewModel
            )

            UserTriggerType.S2Bus -> BusTriggerView(
                context,
                viewModelStoreOwner,
                triggerVM.bus2ViewModel
            )
        }
        cacheDetail[type] = mainMenuTab
        return mainMenuTab
    }

    /**
     * The two bus tab labels are "S1 " or "S2 " plus the name of each bus type from triggerVM,
     * rebuilt on every activation so they follow bus type changes. A stored type that is unset or
     * has no entry in typeMaps falls back to index 0, the Common tab.
     */
    override fun setActive(be: Boolean) {
        if (be) {
            val protocols = listOf(
                "S1 ${triggerVM.getBus1Type().name}",
                "S2 ${triggerVM.getBus2Type().name}"
            )
            val list = triggerTypeTitles.toList() + protocols
            triggerTypeRecyclerViewAdapter.setItems(list)
            val sel = NumberUtils.findKeyByValue(typeMaps, triggerVM.userTriggerType.get()) ?: 0
            triggerTypeRecyclerViewAdapter.setSelectedIndex(sel)
            val typeFromIndex = UserTriggerType.values()[NumberUtils.findKeyByValue(typeMaps, triggerVM.userTriggerType.get()) ?: 0]
            showPage(typeFromIndex)
            currentPageDetail?.setActive(be)
        } else {
            currentPageDetail?.setActive(false)
        }
    }

    private val triggerTypeTitles: Array<String> =
        context.resources.getStringArray(R.array.trigger_type)

    private val triggerTypeRecyclerViewAdapter = MenuTabAdapter(context)

    private fun initTabLayout() {
        triggerTypeRecyclerView.adapter = triggerTypeRecyclerViewAdapter
        triggerTypeRecyclerViewAdapter.setOnItemClickListener(object : OnItemClickListener {
            // The position is used directly as the UserTriggerType ordinal, so the tab order must
            // match the enum's declaration order and typeMaps.
            override fun onItemClick(v: View, p: Int) {
                triggerTypeRecyclerViewAdapter.setSelectedIndex(p)
                triggerVM.userTriggerType.set(UserTriggerType.values()[p])
                showPage(UserTriggerType.values()[p])
            }
        })
        triggerTypeRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Must stay after triggerTypeTitles and the adapter, because Kotlin runs initializers and init
     * blocks in declaration order and initTabLayout uses the adapter.
     */
    init {
        initTabLayout()
    }

}
