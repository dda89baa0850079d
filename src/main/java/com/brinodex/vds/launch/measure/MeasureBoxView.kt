/*
 * Shows the measurement items from MeasureDelayViewModel in a five-column grid that cannot scroll
 * vertically, placed inside a horizontal scroll view. Whenever the view model's item list changes,
 * the new list is stored and handed to the adapter. For one app build, touch events on the scroll
 * view are consumed before it can scroll.
 */
package com.brinodex.vds.launch.measure

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.launch.measure.vm.MeasureTypeSelectData
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.widget.MeasureTypeAdapter2
import com.brinodex.vds.widget.NoTouchHorizontalScrollView
import com.brinodex.vds.widget.NoTouchRecyclerView

@SuppressLint("NotifyDataSetChanged")
class MeasureBoxView(
    context: Context,
    viewModelStoreOwner: ViewModelStoreOwner,
    rootView: View,
) {

    private val adapter = MeasureTypeAdapter2(
        context,
        channelColorMap,
        measureResMap
    )

    private val recyclerView: NoTouchRecyclerView =
        rootView.findViewById(R.id.measure_box_recyclerView)
    private lateinit var measureSelectList: List<MeasureTypeSelectData>
    /**
     * The view model comes from the owner passed in, so this box shares its instance with any
     * other code that asks the same owner for MeasureDelayViewModel.
     */
    private val viewModel =
        ViewModelProvider(viewModelStoreOwner).get(MeasureDelayViewModel::class.java)
    private val scrollView:
            NoTouchHorizontalScrollView = rootView.findViewById(R.id.hScrollView)

    init {
        recyclerView.adapter = adapter
        // Five columns per row, and vertical scrolling is switched off so the grid never scrolls
        // on its own.
        recyclerView.layoutManager = object : GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.isClickable = false
        recyclerView.isFocusable = false
        // Observed without a lifecycle, so list updates reach the adapter whether or not the view
        // is on screen.
        viewModel.itemsLiveData.observeForever {
            onMeasureListChanged(it)
        }

        // Touches are consumed (scrolling blocked) only for the thinkcar build
        scrollView.setOnTouchListener { v, event -> shouldConsumeTouch(v, event) }

    }

    /**
     * A null list throws at the !! before the adapter is touched, so the adapter only ever
     * receives non-null data.
     */
    private fun onMeasureListChanged(it: List<MeasureTypeSelectData>?) {
        measureSelectList = it!!
        adapter.setData(it)
    }

    /**
     * True only when appName equals the thinkcar constant's name. Returning true consumes the
     * event, so the scroll view never sees the touch.
     */
    private fun shouldConsumeTouch(v: View?, event: MotionEvent) = RuntimeConfig.appName==RuntimeConfig.TYPE.thinkcar.name
}
