/*
 * Builds a menu tab where the user picks one of four graticule display types from a radio group
 * and sets a level with a seek bar, and both values go into a shared DisplayViewModel. Radio
 * button ids are turned into the integer indices 0 to 3, and seek bar progress is copied unchanged
 * to colorLevelObservable with a percent label. When the tab becomes active, setActive reads the
 * current view-model values back into the controls, so they show settings changed elsewhere. The
 * view model comes from the owner's ViewModelProvider, so other users of the same owner share its
 * state.
 */
package com.brinodex.vds.launch.display

import android.annotation.SuppressLint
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
import com.brinodex.vds.launch.display.vm.DisplayViewModel
import com.brinodex.vds.launch.mainActivity.MainMenuTab

class DisplayGraticuleMenu(
    context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner
) : MainMenuTab() {
    private val providerLazy =
        lazy { ViewModelProvider(viewModelStoreOwner) }

    private val provider
        by providerLazy

    /**
     * The view model is fetched during construction, which forces providerLazy at once, so the
     * lazy wrapper does not delay creating the provider.
     */
    private val viewModel =
        provider.get(DisplayViewModel::class.java)


    /**
     * Maps a displayType index back to its radio button id for setActive, the reverse of the
     * listener below. An index outside 0 to 3 finds no id and leaves the current selection
     * unchanged.
     */
    private val graticuleModeIds =
        mapOf(
            0 to R.id.main_menu_display_graticule_mode_full,
            1 to R.id.main_menu_display_graticule_mode_Grid,
            2 to R.id.main_menu_display_graticule_mode_Retical,
            3 to R.id.main_menu_display_graticule_mode_Frame
        )

    private val container = FrameLayout(context)

    private val modeGroup: RadioGroup
    private val intensityPercentText: TextView
    private val intensitySeekBar: SeekBar

    init {
        // Inflating with container as root attaches the layout to it, so the lookups below search
        // inside the container that view returns.
        val mView =
            LayoutInflater.from(context)
                .inflate(R.layout.main_menu_display_graticule, container)

        modeGroup = mView.findViewById(R.id.main_menu_display_graticule_mode)
        // Ids not listed are ignored. modeGroup.check in setActive also fires this listener, which
        // writes the same index back, and ObservableInt does not notify for an unchanged value.
        modeGroup.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.main_menu_display_graticule_mode_full -> viewModel.displayTypeObservable.set(
                    0
                )
                R.id.main_menu_display_graticule_mode_Grid -> viewModel.displayTypeObservable.set(
                    1
                )
                R.id.main_menu_display_graticule_mode_Retical -> viewModel.displayTypeObservable.set(
                    2
                )
                R.id.main_menu_display_graticule_mode_Frame -> viewModel.displayTypeObservable.set(
                    3
                )
            }
        }
        intensityPercentText = mView.findViewById(R.id.main_menu_display_graticule_intensityPercent)
        intensitySeekBar = mView.findViewById(R.id.main_menu_display_graticule_intensity)
        intensitySeekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                @SuppressLint("SetTextI18n")
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Also runs when setActive sets progress from code, so a restored value is
                    // written back as well; progress 40 shows "40%" and sets colorLevel to 40.
                    intensityPercentText.text = "$progress%"
                    viewModel.colorLevelObservable.set(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    override fun setActive(active: Boolean) {
        // An inactive tab changes nothing, and its listeners stay attached.
        if (active) {
            graticuleModeIds[viewModel.displayTypeObservable.get()]?.let {
                modeGroup.check(it)
            }

            intensitySeekBar.progress = viewModel.colorLevelObservable.get()
            println("onFactorySet:${viewModel.colorLevelObservable.get()}")
            intensityPercentText.text = "${viewModel.colorLevelObservable.get()}%"
        }
    }

    override val view: View
        get() = container
}
