/*
 * Builds the main menu: a horizontal tab strip above a content frame, where picking a tab swaps
 * that tab's view into the frame. Tab pages are MainMenuTab objects created on first use and then
 * cached, and only the current one is active. Activation passed to this menu is forwarded to the
 * current tab. Emissions from the user-setting view model's autoLive and manualLive jump straight
 * to the UserSetting tab.
 */
package com.brinodex.vds.launch.mainActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.display.DisplayView
import com.brinodex.vds.launch.measure.MeasureMenuView
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.save.SaveMenuPanel
import com.brinodex.vds.launch.userset.AboutPage
import com.brinodex.vds.launch.userset.PlaybackMenuView
import com.brinodex.vds.launch.userset.UserSetView
import com.brinodex.vds.launch.userset.vm.UserDepthViewModel
import com.brinodex.vds.widget.MenuTabAdapter
import com.brinodex.widget.OnItemClickListener

class MainMenuView(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val rootView: View,
) : MainMenuTab() {
    /**
     * Inflated without a parent, so the layout's root layout params are not applied until the view
     * is added to a container.
     */
    override val view: View = LayoutInflater.from(context).inflate(R.layout.main_menu_root, null)

    private val viewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    /**
     * Eager, so the lazy provider is created during construction.
     */
    private val userSetDepthViewModel: UserDepthViewModel =
        viewModelProvider.get(UserDepthViewModel::class.java)

    private val tabRecyclerView: RecyclerView = view.findViewById(R.id.main_menu_tab_recyclerView)
    private val tabAdapter: MenuTabAdapter = MenuTabAdapter(context)

    private val subContent: FrameLayout = view.findViewById(R.id.main_menu_sub_content)

    /**
     * Two app names select the alternate title array, and every other name uses the default one.
     */
    private val tabTitles: Array<String> =
        if (RuntimeConfig.appName != RuntimeConfig.TYPE.cnlaunch.name&&
            RuntimeConfig.appName != RuntimeConfig.TYPE.max4cscopea.name){
            context.resources.getStringArray(R.array.main_menu_type)
        }else{
            context.resources.getStringArray(R.array.main_menu_type_launch)
        }

    /**
     * Click positions map straight to these ordinals, so both title arrays must list tabs in this
     * order and hold no more than six entries.
     */
    private enum class MenuTabType {
        Measure, Save, Display, UserSetting, About, Playback
    }

    private val tabCache = mutableMapOf<MenuTabType, MainMenuTab>()

    private var currentTab: MainMenuTab? = null



    /**
     * Runs after every property above is set, which showTab relies on because it reads tabCache
     * and currentTab.
     */
    init {
        tabRecyclerView.adapter = tabAdapter
        tabAdapter.setItems(tabTitles.asList())
        tabAdapter.setSelectedIndex(0)

        tabAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                tabAdapter.setSelectedIndex(position)
                showTab(MenuTabType.values()[position])
            }
        })

        tabRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        showTab(MenuTabType.Measure)

        // The emitted value is ignored, so any emission selects the UserSetting tab. These
        // forever-scoped observers stay registered regardless of any lifecycle.
        userSetDepthViewModel.autoLive.observeForever {
            tabAdapter.setSelectedIndex(MenuTabType.UserSetting.ordinal)
            showTab(MenuTabType.UserSetting)
        }

        userSetDepthViewModel.manualLive.observeForever {
            tabAdapter.setSelectedIndex(MenuTabType.UserSetting.ordinal)
            showTab(MenuTabType.UserSetting)
        }
    }

    override fun setActive(active: Boolean) {
        currentTab?.setActive(active)
    }


    private fun showTab(type: MenuTabType) {
        // Re-selecting the current tab deactivates and then reactivates that same tab.
        currentTab?.setActive(false)

        val tab = tabCache[type] ?: createTab(type)
        subContent.removeAllViews()
        subContent.addView(tab.view)
        currentTab = tab
        tab.setActive(true)
    }

    private fun createTab(type: MenuTabType): MainMenuTab {
        return when (type) {
            MenuTabType.Measure -> MeasureMenuView(context, viewModelStoreOwner,rootView)
            MenuTabType.Display -> DisplayView(context, viewModelStoreOwner)
            MenuTabType.UserSetting -> UserSetView(context, viewModelStoreOwner)
            MenuTabType.About -> AboutPage(context, viewModelStoreOwner,rootView)
            MenuTabType.Save -> SaveMenuPanel(context, viewModelStoreOwner)
            MenuTabType.Playback -> PlaybackMenuView(context, viewModelStoreOwner)
        }.also { tabCache[type] = it }
    }
}
