/*
 * Wires the bottom bar's buttons to two view models taken from the given ViewModelStoreOwner. Each
 * UI update from a view-model callback or observer is posted to a view's message queue, so it runs
 * on the UI thread. The scale list is filled once here and is set to the current scale each time
 * it is toggled open.
 */
package com.brinodex.vds.launch.mainActivity

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.TextAdapter
import app.ui.observeObject
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.vm.BottomMenuScaleViewModel
import com.brinodex.vds.launch.mainActivity.vm.MainRunViewModel
import com.brinodex.vds.launch.mainActivity.vm.RunStatus
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.ScaleMenuWrapperView

/**
 * The bottom bar: Auto runs the autoset with its progress prompt, Run/Stop toggles acquisition and
 * shows the run status, Single arms one sweep, and the scale button shows the time/div and opens
 * the list of scales above it.
 */
@SuppressLint("ClickableViewAccessibility")
class BottomBarController(
    context: Context,
    viewModelStoreOwner: ViewModelStoreOwner,
    rootView: View,
    scaleMenu: ScaleMenuWrapperView,
    uiCallback: UiCallback
) {
    /**
     * ViewModelProvider returns the same instance for the same owner and class, so the run state
     * is shared with other users of that owner.
     */
    private val runVM = ViewModelProvider(viewModelStoreOwner).get(MainRunViewModel::class.java)
    private val scaleVM = ViewModelProvider(viewModelStoreOwner).get(BottomMenuScaleViewModel::class.java)

    init {
        rootView.findViewById<Button>(R.id.btn_auto).setOnClickListener {
            // runSingle reports autoset progress as ScopeEvents: ConfirmMax starts the prompt,
            // Progress updates it and Empty ends it.
            runVM.runSingle { event ->
                rootView.post {
                    when (event) {
                        is ScopeEvent.ConfirmMax -> {
                            // Touch is blocked for the AutoSet reason while the prompt shows;
                            // Empty enables it again.
                            uiCallback.setTouchable(false, MainActivity.TouchableType.AutoSet)
                            uiCallback.showPrompt(true, R.string.main_menu_prompt_autoset_runing)
                            uiCallback.refreshUi()
                        }
                        is ScopeEvent.Progress -> uiCallback.showProgress(event.progress)
                        is ScopeEvent.Empty -> {
                            uiCallback.setTouchable(true)
                            uiCallback.showPrompt(false)
                        }
                        else -> {}
                    }
                }
            }
        }

        val statusButton = rootView.findViewById<Button>(R.id.btn_status)
        statusButton.setOnClickListener {
            // Any status other than Stop, a null one included, stops acquisition.
            if (runVM.runStatus.get() == RunStatus.Stop) runVM.startAcquisition() else runVM.stopAcquisition()
        }
        // Sets the text now from the current status, if there is one; the observer keeps it
        // updated after that.
        runVM.runStatus.get()?.let { statusButton.text = it.name }
        observeObject(runVM.runStatus) { statusButton.post { statusButton.text = it.name } }

        rootView.findViewById<Button>(R.id.btn_single).setOnClickListener { runVM.pauseAcquisition() }

        val scaleButton = rootView.findViewById<Button>(R.id.btn_scale)
        // The scale labels are read once, when the controller is built.
        scaleMenu.setAdapter(TextAdapter<Any>(context, scaleVM.getScaleLabels()))
        // Only the first selected position is used; an empty selection changes nothing.
        scaleMenu.setOnSelectListener { selected -> selected.firstOrNull()?.let { scaleVM.setScaleIndex(it) } }
        scaleButton.text = scaleVM.scaleLabel.get()
        observeObject(scaleVM.scaleLabel) { scaleButton.post { scaleButton.text = it } }
        // The button's click listener (MainActivity) closes the list again when the selected
        // channel has no time/div to choose.
        scaleButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Selects the current scale before toggling, so the opened list shows it.
                scaleMenu.setSelectedIndex(scaleVM.getScaleIndex())
                scaleMenu.toggle()
            }
            // Returning false leaves the event unconsumed, so the button's click listener still
            // runs.
            false
        }
    }
}
