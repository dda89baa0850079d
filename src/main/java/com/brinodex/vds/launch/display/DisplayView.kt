/*
 * Shows a horizontal list of display categories and swaps the matching panel into a frame below
 * it. Panels are created on first selection, cached by type, and given setActive(false) or
 * setActive(true) as the selection moves. The Common panel is selected and shown during
 * construction.
 */
package com.brinodex.vds.launch.display

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.widget.MainMenuAdapter
import com.brinodex.widget.OnItemClickListener

class DisplayView(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
) : MainMenuTab() {

    /**
     * The order must match the display_type string array, because a list position is used directly
     * as an index into values().
     */
    enum class DisplayType {
        Common,
        Graticule,
    }

    private val rootView = LayoutInflater.from(context).inflate(R.layout.main_menu_display, null)

    private val typeList = rootView.findViewById<RecyclerView>(R.id.display_type_rv)
    private val panelContainer = rootView.findViewById<FrameLayout>(R.id.display_type_frame_layout)

    private var typeNames = context.resources.getStringArray(R.array.display_type)


    /**
     * Holds each panel after its first creation, so switching back reuses the same panel and its
     * state.
     */
    private val panels: MutableMap<DisplayType, MainMenuTab> = mutableMapOf()
    private var currentPanel: MainMenuTab? = null

    init {
        val typeAdapter = MainMenuAdapter(context)
        typeList.adapter = typeAdapter
        typeAdapter.setItems(typeNames.toList())
        typeAdapter.selectPosition(0)
        // Shows the first type at construction so the frame is never empty, with its list item
        // selected to match.
        showPanel(DisplayType.values()[0])

        typeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                typeAdapter.selectPosition(position)
                showPanel(DisplayType.values()[position])
            }
        })

        typeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Deactivates the current panel, gets the cached panel or creates one, replaces the frame's
     * single child, and then activates the new panel so it reloads its values.
     */
    private fun showPanel(type: DisplayType) {
        currentPanel?.setActive(false)
        var panel = panels[type]
        if (panel == null) {
            panel = createPanel(type)
        }
        panelContainer.removeAllViews()
        panelContainer.addView(panel.view)
        currentPanel = panel
        panel.setActive(true)
    }

    /**
     * The also block stores the new panel in the cache, so each type is created only once.
     */
    private fun createPanel(type: DisplayType): MainMenuTab {

        return when (type) {
            DisplayType.Common -> CommonDisplayPanel(context, viewModelStoreOwner)
            DisplayType.Graticule -> DisplayGraticuleMenu(context, viewModelStoreOwner)
        }.also { panels[type] = it }

    }

    override val view: View
        get() = rootView

    /**
     * Forwards activation only to the panel currently shown; cached panels that are not shown are
     * not affected.
     */
    override fun setActive(active: Boolean) {
        currentPanel?.setActive(active)
    }
}
