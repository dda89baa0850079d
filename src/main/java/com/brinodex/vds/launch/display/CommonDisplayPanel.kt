package com.brinodex.vds.launch.display

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.display.vm.DisplayViewModel as DisplayVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab

/**
 * Binds the horizontal reference radios and the brightness bar to DisplayVM. DisplayVM comes from
 * the owner's store, so it is shared with other users of that owner.
 */
class CommonDisplayPanel(
    context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner
) : MainMenuTab() {
    private val viewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    private val viewModel = viewModelProvider.get(DisplayVM::class.java)

    private val container = FrameLayout(context)
    private var horRefGroup: RadioGroup
    /**
     * Keys are graticuleModeObservable values and must match the 0/1 written in onHorRefChecked.
     */
    private val horRefIds = mapOf(
        0 to R.id.main_menu_display_common_horRef_center,
        1 to R.id.main_menu_display_common_horRef_trigPos,
    )

    private var brightnessPercentText: TextView
    private var brightnessSeekBar: SeekBar

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.main_menu_display_common, container)

        horRefGroup = v.findViewById(R.id.main_menu_display_common_horRef)
        horRefGroup.setOnCheckedChangeListener { radioGroup, i ->
            onHorRefChecked(radioGroup, i)
        }
        brightnessPercentText = v.findViewById(R.id.main_menu_display_common_brightnessPercent)
        brightnessSeekBar = v.findViewById(R.id.main_menu_display_common_brightness)
        brightnessSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Equal progress is skipped, so setActive pushing the stored value into the bar
                // does not write it back.
                if (progress == viewModel.intensityObservable.get()) {
                    return
                }
                // The minimum brightness is 10. Setting the progress re-enters this listener with
                // 10.
                if (progress < 10) {
                    brightnessSeekBar.progress = 10
                    return
                }
                brightnessPercentText.text = "$progress%"
                viewModel.intensityObservable.set(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
    }

    private fun onHorRefChecked(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_display_common_horRef_center -> {
                viewModel.graticuleModeObservable.set(0)
            }
            R.id.main_menu_display_common_horRef_trigPos -> {
                viewModel.graticuleModeObservable.set(1)

            }
        }
    }

    override val view: View
        get() = container

    /**
     * On activation, the widgets are refreshed from the model. check() fires onHorRefChecked,
     * which stores the same mode again. An unmapped mode leaves the radios unchanged.
     */
    override fun setActive(active: Boolean) {
        if (active) {
            horRefIds[viewModel.graticuleModeObservable.get()]?.let {
                horRefGroup.check(it)
            }

            // The listener returns early on this equal value, so the percentage text is set
            // explicitly below.
            brightnessSeekBar.progress = viewModel.intensityObservable.get()
            brightnessPercentText.text = "${viewModel.intensityObservable.get()}%"

        }
    }
}
