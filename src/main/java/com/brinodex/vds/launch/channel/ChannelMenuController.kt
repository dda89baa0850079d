/*
 * Drives the four-channel menu strip, where each channel has a scale label, a probe or range
 * label, a bandwidth label, a coupling label and a reverse marker, all looked up once from
 * channelView. The init block wires touches on each scale label so that they step that channel's
 * scale through ChannelListVM and record the step in ChannelSettingsViewModel. It also subscribes
 * to every channel field so that any change calls requestRefresh. requestRefresh posts
 * refreshLabels, which rebuilds every label from the view model's current values.
 */
package com.brinodex.vds.launch.channel

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import app.scope.util.channelLabel2
import app.scope.util.getVoltageLabel
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject

import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeLable
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel

/**
 * Assumes viewmodel.channels has four entries: the init loop indexes the four-element label arrays
 * by channel position, and refreshLabels indexes channels by label position.
 */
class ChannelMenuController(
    private val channelView: View,
    private val viewmodel: ChannelListVM,
    private val recordVM: ChannelSettingsViewModel,
    mainViewModel: ChannelScaleViewModel
) {
    private val context = channelView.context

	/**
	 * In each of these arrays, index i belongs to the channel at viewmodel.channels[i].
	 */
	private val menuTexts = arrayOf(
			channelView.findViewById<TextView>(R.id.channel_menu_ch1),
			channelView.findViewById<TextView>(R.id.channel_menu_ch2),
			channelView.findViewById<TextView>(R.id.channel_menu_ch3),
			channelView.findViewById<TextView>(R.id.channel_menu_ch4))
	
	private val reverseTexts = arrayOf(
			channelView.findViewById<TextView>(R.id.channel_menu_ch1_reverse),
			channelView.findViewById<TextView>(R.id.channel_menu_ch2_reverse),
			channelView.findViewById<TextView>(R.id.channel_menu_ch3_reverse),
			channelView.findViewById<TextView>(R.id.channel_menu_ch4_reverse))
	
	private val bandwidthTexts = arrayOf(
			channelView.findViewById<TextView>(R.id.channel_menu_ch1_bandwidth),
			channelView.findViewById<TextView>(R.id.channel_menu_ch2_bandwidth),
			channelView.findViewById<TextView>(R.id.channel_menu_ch3_bandwidth),
			channelView.findViewById<TextView>(R.id.channel_menu_ch4_bandwidth))
	
	private val tvTexts = arrayOf(
			channelView.findViewById<TextView>(R.id.channel_menu_ch1tv),
			channelView.findViewById<TextView>(R.id.channel_menu_ch2tv),
			channelView.findViewById<TextView>(R.id.channel_menu_ch3tv),
			channelView.findViewById<TextView>(R.id.channel_menu_ch4tv))
	
	init {
		// Coupling icons keyed by coupling index; the map is built but not kept
		mapOf(
				0 to context.resources.getDrawable(R.drawable.coupling_dc),
				1 to context.resources.getDrawable(R.drawable.coupling_ac),
				3 to context.resources.getDrawable(R.drawable.coupling_gnd))
	}

    init {
        val scaleTexts = arrayOf(
                channelView.findViewById<TextView>(R.id.channel_menu_ch1_scale),
                channelView.findViewById<TextView>(R.id.channel_menu_ch2_scale),
                channelView.findViewById<TextView>(R.id.channel_menu_ch3_scale),
                channelView.findViewById<TextView>(R.id.channel_menu_ch4_scale)
        )
        for (i in 0 until 4) {
			val scaleTextView = scaleTexts[i]
			scaleTextView.setOnClickListener { resetPressed(it) }
			// The touch handler does the scale step on press; the click listener then clears the
			// pressed state that the touch set.
			scaleTextView.setOnTouchListener { v, event -> onChannelTouch(i, v, event) }
        }

		viewmodel.channels.forEachIndexed { i, it ->
			it.channelIndex.observeInt { requestRefresh() }
            it.rangeField.observeObject { requestRefresh() }
            it.probeRatioList.observeObject { requestRefresh() }
            it.scaleField.observeInt {
				InstrContextLog.Trg.logd("getVoltScaleIndex:" + it)
				requestRefresh()
			}
            it.couplingList.observeObject { requestRefresh() }
            it.unitField.observeObject { requestRefresh() }
            it.displayOn.observeBoolean {
				// The label visibility is changed on the view's queue, and the text refresh
				// follows separately.
				channelView.post {
                    scaleTexts[i].visibility = if (it) View.VISIBLE else View.INVISIBLE
                    tvTexts[i].visibility = if (!it) View.INVISIBLE else View.VISIBLE
                }
				requestRefresh()
			}
            it.reverseOn.observeBoolean { requestRefresh() }
            // Applies the display state at construction, so the labels are right before any
            // observer callback arrives.
            scaleTexts[i].visibility = if (it.displayOn.get()) View.VISIBLE else View.INVISIBLE
            tvTexts[i].visibility = if (it.displayOn.get()) View.VISIBLE else View.INVISIBLE
        }

        requestRefresh()
    }

    /**
     * Each call posts its own full rebuild, so several field changes in a row queue several
     * rebuilds, and each reads the latest values.
     */
    fun requestRefresh() {
        channelView.post { refreshLabels() }
    }

	private fun refreshLabels() {
		for (i in bandwidthTexts.indices) {
			val tv = bandwidthTexts[i]
			// A channelIndex of 0 shows the full-bandwidth string, and any other value shows the
			// 20M string.
			if (viewmodel.channels[i].channelIndex.get() == 0) {
				tv.text = context.resources.getString(R.string.channel_bandwidth_all)
			} else {
				tv.text = context.resources.getString(R.string.channel_bandwidth_20M)
			}
		}

        for (i in menuTexts.indices) {
			val tv = menuTexts[i]
            tv.text = couplingLabel(viewmodel.channels[i].channel)
        }

		for (i in tvTexts.indices) {
			val tv = tvTexts[i]
			// In volt units the label comes from rangeField, otherwise from probeRatioList; the !!
			// calls throw if that field is null or if no ProbeLable has that config index.
			tv.text = if (viewmodel.channels[i].unitField.get() as UnitType? == UnitType.V) {
				ProbeLable.values().find { it.config.index == viewmodel.channels[i].rangeField.get()!!.index }!!.str
			} else {
				ProbeLable.values().find { it.config.index == viewmodel.channels[i].probeRatioList.get()!!.index }!!.str
			}
		}

        for (i in reverseTexts.indices) {
			reverseTexts[i].visibility = if (viewmodel.channels[i].reverseOn.get()) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun resetPressed(view: View) {
		view.isPressed = false
    }

    /**
     * The upper half of the label (y*2 <= height) decrements the scale and marks the label
     * selected, and the lower half increments it and clears selection. On a 40-pixel label, a
     * touch at y=25 gives 50 > 40, so it increments. A refused step shows the limit toast and is
     * not recorded. Returning false leaves the event unconsumed, so the click listener still runs.
     */
    private fun onChannelTouch(index: Int, view: View, event: MotionEvent): Boolean {
		if (event.action == MotionEvent.ACTION_DOWN) {
			view.isPressed = true
            val y = event.y * 2
			if (y > view.height) {
				view.isSelected = false
                val ret = viewmodel.incrementScale(index)
                if (!ret) {
					Toast.makeText(context, R.string.mathLimit, Toast.LENGTH_SHORT).show()
				} else {
					recordVM.setVerticalScale(1, index, viewmodel)
                }
			} else {
				view.isSelected = true
                val ret = viewmodel.decrementScale(index)
                if (!ret) {
					Toast.makeText(context, R.string.mathLimit, Toast.LENGTH_SHORT).show()
				} else {
					recordVM.setVerticalScale(-1, index, viewmodel)
                }
			}
        } else if (event.action == MotionEvent.ACTION_UP) {
			view.isPressed = false
        }
        return false
    }

    private fun couplingLabel(channel: ChannelControl): Spannable {
		// Without a probe, only the plain channel label is returned, with no icon and no voltage
		// text.
		if (!channel.isProbeEnabled) {
			val count_coupling_five = channel.channelLabel2
			return SpannableString(count_coupling_five)
		}
        // 0.500V/div ->0.5V/div
		val count_coupling_two = channel.getVoltageLabel().replace(Regex("\\.0{1,3}"), "")
		// "0.500V/div" becomes "0.5V/div"; a value already cut by the line above is not matched
		// again.
		val count_coupling_one = count_coupling_two.replace(Regex("\\.50{1,3}"), ".5")
		val count_coupling_five = channel.channelLabel2 + "coupling\n" + count_coupling_one
		val drawable = when (channel.coupling3) {
			Coupling.DC -> context.resources.getDrawable(R.drawable.coupling_dc)
			Coupling.AC -> context.resources.getDrawable(R.drawable.coupling_ac)
			else -> context.resources.getDrawable(R.drawable.coupling_gnd)
		}
        // Places the icon 5 pixels from the left at its natural size; an image span needs bounds
        // before it can draw.
        drawable.setBounds(5, 0, 5 + drawable.intrinsicWidth, drawable.intrinsicHeight)
        return SpannableString(count_coupling_five).apply {
            // The icon takes the place of the characters at offsets 3 through 10 of the combined
            // text.
            setSpan(CenteredImageSpan(drawable, 1), 3, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
