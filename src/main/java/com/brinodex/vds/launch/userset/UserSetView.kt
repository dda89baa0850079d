/*
 * Hosts the user-settings screen: a horizontal tab bar plus a content area that shows one sub-page
 * at a time, for depth, factory reset, self-adjust or save/recall. Each sub-page is built on first
 * use and cached by UserSetType. showType deactivates the old page before it activates the new
 * one. Tab positions map to enum ordinals, and two LiveData signals from UserDepthViewModel switch
 * to the depth page or the save/recall page from code.
 */
package com.brinodex.vds.launch.userset

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.userset.vm.UserDepthViewModel
import com.brinodex.vds.widget.MainMenuAdapter
import com.brinodex.widget.OnItemClickListener

@SuppressLint("RestrictedApi")
class UserSetView(private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) : MainMenuTab() {
    /**
     * Inflated without a parent, so the returned view is the layout itself, which is exposed
     * through view.
     */
    private val rootView = LayoutInflater.from(context).inflate(R.layout.main_menu_userset, null)

    private val viewModelProvider by lazy { ViewModelProvider(viewModelStoreOwner) }
    private val depthVm = viewModelProvider.get(UserDepthViewModel::class.java)

    private val tabRecyclerView: RecyclerView = rootView.findViewById(R.id.userset_tab_recyclerView)
    private val subContent: FrameLayout = rootView.findViewById(R.id.userset_sub_content)

    private var currentView: MainMenuTab? = null
    private val viewsByType = mutableMapOf<UserSetType, MainMenuTab>()

    /**
     * Labels are used in array order. Their positions must match the declaration order of
     * UserSetType, because a tap at position n shows values()[n].
     */
    private val tabNames = context.resources.getStringArray(R.array.userset_type)

    init {
        val tabAdapter = MainMenuAdapter(context)
        tabRecyclerView.adapter = tabAdapter
        tabAdapter.setItems(tabNames.toList())
        tabAdapter.selectPosition(0)
        tabAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                tabAdapter.selectPosition(position)
                showType(UserSetType.values()[position])
            }
        })

        tabRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // Shows the depth page at start. This matches the selection of position 0 above, since
        // Depth is the first enum constant.
        showType(UserSetType.Depth)

        depthVm.autoLive.observeForever {
            tabAdapter.selectPosition(UserSetType.Depth.ordinal)
            showType(UserSetType.Depth)
        }

        depthVm.manualLive.observeForever {
            tabAdapter.selectPosition(UserSetType.SaveSet.ordinal)
            showType(UserSetType.SaveSet)
        }
    }

    private fun showType(type: UserSetType) {
        // The outgoing page gets setActive(false) before the new page gets setActive(true).
        currentView?.setActive(false)

        // A cached page is reused; otherwise createView builds and stores one. Switching back
        // therefore returns to the same instance and its state.
        val view = viewsByType[type] ?: createView(type)
        subContent.removeAllViews()
        subContent.addView(view.view)

        currentView = view
        currentView?.setActive(true)
    }

    private fun createView(type: UserSetType): MainMenuTab {
        val rst = when (type) {
            UserSetType.Depth -> DepthView(context, viewModelStoreOwner)
            UserSetType.FactoryReset -> FactoryResetPage(context, viewModelStoreOwner)
            UserSetType.SelfAdjust -> SelfAdjustView(context, viewModelStoreOwner)
            UserSetType.SaveSet -> SaveSetView(context, viewModelStoreOwner)
        }
        viewsByType[type] = rst
        return rst
    }

    override val view: View get() = rootView

    /**
     * Only the visible sub-page receives the state. Hidden cached pages were already set inactive
     * when showType replaced them.
     */
    override fun setActive(active: Boolean) {
        //如果是SaveSet, 更新view
        currentView?.setActive(active)
    }

    enum class UserSetType {
        Depth, //存储深度
        FactoryReset, //恢复出厂设置
        SelfAdjust, //自调整
        SaveSet, //存储恢复
    }

}
