/*
 * Keeps the math menu's three text views in line with the math view model. Observers on the
 * sources, unit, output, type and FFT source rewrite the math label and the horizontal-scale
 * label. The switch flag decides whether the scale texts are shown. Most updates go through
 * rootView.post, so they are applied later on the UI thread. Touches on the scale control select
 * its upper or lower half and show a toast when that feature is disabled, and unit events from the
 * scope instrument refresh the math label.
 */
package com.brinodex.vds.launch.channel

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.math.vm.MathViewModel as BraveRenVM
import com.brinodex.vds.launch.scope.ScopeManager

class ChannelMathMenu(
    private val context: Context, private val rootView: View,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    viewmodel: ChannelListVM
) : MainMenuTab() {

    /**
     * Taken from the store owner, so this instance is the same one any other holder of that owner
     * gets for this class.
     */
    private val braveRenVM = ViewModelProvider(viewModelStoreOwner)[BraveRenVM::class.java]
    private val mathText: TextView = rootView.findViewById(R.id.channel_menu_math)
    private val mathScaleText: TextView = rootView.findViewById(R.id.channel_menu_math_scale)
    private val horiScaleText: TextView = rootView.findViewById(R.id.channel_menu_hori_scale)

    /**
     * The whole root view is the tab's content.
     */
    override val view get() = rootView

    /**
     * Activation changes nothing here, since every update is driven by the observers.
     */
    override fun setActive(active: Boolean) {}

    init {
        observeBoolean(braveRenVM.switchOn) {
            println("switch onchange111 $it")
            refresh()
        }
        mathScaleText.setOnClickListener {
            resetPressed(it)
        }
        // The listener returns false, so the view still handles the touch itself and the click
        // listener can clear the pressed state.
        mathScaleText.setOnTouchListener { it, event -> onMathScaleTouch(it, event) }
        // Every channel change event arrives here, but onUnitChanged acts only on unit events.
        ScopeManager.scopeInstrument.openTrigger { onUnitChanged(it) }
        observeInt(braveRenVM.sourceFirst) {
            rootView.post {
                mathText.text = braveRenVM.mathLabel
            }
        }
        observeInt(braveRenVM.sourceSecond) {
            rootView.post {
                mathText.text = braveRenVM.mathLabel
            }
        }
        observeInt(braveRenVM.mathUnit) {
            rootView.post {
                mathText.text = braveRenVM.mathLabel
            }
        }

        observeInt(braveRenVM.mathOutput) {
            rootView.post {
                horiScaleText.text = braveRenVM.fftLabel
            }
        }
        // This observer sets both labels at once, because the type affects both texts.
        observeObject(braveRenVM.mathType) {
            mathText.text = braveRenVM.mathLabel
            horiScaleText.text = braveRenVM.fftLabel
        }
        observeInt(braveRenVM.fftSource) {
            rootView.post {
                mathText.text = braveRenVM.mathLabel
            }
        }
        observeBoolean(braveRenVM.switchOn){
            refresh()
        }
        // Sets visibility and labels once at start-up, so the tab matches the current switch state
        // before any change arrives.
        refresh()
    }

    private fun resetPressed(it: View) {
        it.isPressed = false
    }

    /**
     * Pressed state is set on down and cleared on up. The return value false leaves click handling
     * to the view.
     */
    private fun onMathScaleTouch(it: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            it.isPressed = true
            // The lower half and the upper half of the control act separately
            if (event.y * 2 > it.height) {
                it.isSelected = false
                if (!braveRenVM.isFftEnabled) {
                    Toast.makeText(context, R.string.mathLimit, Toast.LENGTH_SHORT).show()
                }
            } else {
                it.isSelected = true
                if (!braveRenVM.isMathEnabled) {
                    Toast.makeText(context, R.string.mathLimit, Toast.LENGTH_SHORT).show()
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            it.isPressed = false
        }
        return false
    }

    private fun onUnitChanged(it: ChannelChangeEvent) {
        if (it.type == ChannelChangeType.unit) {
            rootView.post {
                refreshMathText()
            }
        }
    }


    private fun refresh() {
        // The value is read now but applied in the posted block, so the views show the state at
        // the time of this call.
        val value = braveRenVM.switchOn.get()
        rootView.post { onSwitchOnChanged(value) }
    }

    private fun refreshMathText() {
        mathText.text = braveRenVM.mathLabel
    }

    private fun onSwitchOnChanged(value: Boolean) {
        // INVISIBLE hides the text but keeps its space in the layout, so the other views do not
        // shift.
        mathScaleText.visibility = if (value) View.VISIBLE else View.INVISIBLE
        horiScaleText.visibility = if (value) View.VISIBLE else View.INVISIBLE
        horiScaleText.text = braveRenVM.fftLabel
        mathText.text = braveRenVM.mathLabel
    }
}
