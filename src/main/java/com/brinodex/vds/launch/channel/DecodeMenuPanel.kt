/*
 * Keeps the S1 and S2 decode slots of a menu view in step with two bus trigger view models and a
 * trigger level view model. Each slot has a title, which gains the bus type name while its switch
 * is enabled, and an info block with level label, CAN type and baud text, colored by source
 * channel. Observers registered in init route every relevant change to a title refresh, a
 * visibility change or a posted info refresh. Tapping a slot's info block writes a decode
 * selection into the level view model's levelMode.
 */
package com.brinodex.vds.launch.channel

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.radix.keyboard.MeasureValue
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel

/**
 * S1 reads from busS1VM and the left label of triggerLevelVM, and S2 reads from busS2VM and the
 * right label; the two halves mirror each other and share no view state.
 */
class DecodeMenuPanel(
    private val context: Context,
    private val view: View,
    private val busS1VM: BusTriggerViewModel,
    private val busS2VM: BusTriggerViewModel,
    private val triggerLevelVM: TriggerDetailViewModel
) {

    /**
     * All views are looked up once at construction, so the passed view must already contain these
     * ids.
     */
    private val s1Text = view.findViewById<TextView>(R.id.decode_menu_s1)
    private val s1InfoLayout = view.findViewById<LinearLayout>(R.id.decode_menu_s1_info)
    private val s1LevelText = view.findViewById<TextView>(R.id.decode_menu_s1_level_info)
    private val s1CanTypeText = view.findViewById<TextView>(R.id.decode_menu_s1_can_type_info)
    private val s1BaudText = view.findViewById<TextView>(R.id.decode_menu_s1_baud_info)

    private val s2Text = view.findViewById<TextView>(R.id.decode_menu_s2)
    private val s2InfoLayout = view.findViewById<LinearLayout>(R.id.decode_menu_s2_info)
    private val s2LevelText = view.findViewById<TextView>(R.id.decode_menu_s2_level_info)
    private val s2CanTypeText = view.findViewById<TextView>(R.id.decode_menu_s2_can_type_info)
    private val s2BaudText = view.findViewById<TextView>(R.id.decode_menu_s2_baud_info)

    /**
     * Suffixes indexed by the second component of MeasureValue.toScaledValue: 0 adds nothing, 1
     * adds "k", 2 adds "M"; any other index throws.
     */
    private val levelUnits = listOf("", "k", "M")

    // Source channel index -> channel display color
    private val channelColors = mapOf(
        0 to context.resources.getColor(R.color.channel1_color),
        1 to context.resources.getColor(R.color.channel2_color),
        2 to context.resources.getColor(R.color.channel3_color),
        3 to context.resources.getColor(R.color.channel4_color)
    )

    /**
     * Every source in this list triggers the same info refresh, so adding a new displayed property
     * only needs an entry here.
     */
    private val s1Sources = listOf(
        busS1VM.linsType,
        busS1VM.linBaud,
        busS1VM.canType,
        busS1VM.canBaud,
        triggerLevelVM.leftLabel
    )

    private val s2Sources = listOf(
        busS2VM.linsType,
        busS2VM.linBaud,
        busS2VM.canType,
        busS2VM.canBaud,
        triggerLevelVM.rightLabel
    )

    /**
     * Current state is drawn first, then observers keep it current.
     */
    init {
        updateS1Title()
        // A bus type change affects both the title text and which info branch runs, so both are
        // refreshed.
        busS1VM.busType.observeObject { notifyS1TitleChanged();notifyS1Changed() }
        applyS1Visibility(busS1VM.switchEnabled.get())
        // Turning the switch on shows the block and posts an info refresh; turning it off only
        // hides it and shortens the title to "S1".
        busS1VM.switchEnabled.observeBoolean { applyS1Visibility(it);notifyS1TitleChanged() }
        s1Sources.forEach { src -> src.observeObject { notifyS1Changed() } }
        busS1VM.linIndex.observeInt { notifyS1Changed() }
        busS1VM.canSource.observeInt { notifyS1Changed() }

        updateS2Title()
        busS2VM.busType.observeObject { notifyS2TitleChanged();notifyS2Changed() }
        applyS2Visibility(busS2VM.switchEnabled.get())
        busS2VM.switchEnabled.observeBoolean { applyS2Visibility(it);notifyS2TitleChanged() }
        s2Sources.forEach { src -> src.observeObject { notifyS2Changed() } }
        busS2VM.linIndex.observeInt { notifyS2Changed() }
        busS2VM.canSource.observeInt { notifyS2Changed() }

        // The clicked view argument is passed on but not used by the handlers.
        s1InfoLayout.setOnClickListener {
            onS1InfoClick(it)
        }
        s2InfoLayout.setOnClickListener {
            onS2InfoClick(it)
        }
    }

    /**
     * Builds the selection from the level view model's own busS1 and cansS1, not from busS1VM.
     */
    private fun onS1InfoClick(view: View) {
        triggerLevelVM.levelMode.set(DecodeSelection.BusCanSelection(triggerLevelVM.busS1, triggerLevelVM.cansS1))
    }

    /**
     * Uses the BusCanPreset selection with busS2 and cansS2.
     */
    private fun onS2InfoClick(view: View) {
        triggerLevelVM.levelMode.set(DecodeSelection.BusCanPreset(triggerLevelVM.busS2, triggerLevelVM.cansS2))
    }

    private fun applyS1Visibility(enabled: Boolean) {
        updateS1Visibility(enabled)
    }

    private fun applyS2Visibility(enabled: Boolean) {
        updateS2Visibility(enabled)
    }

    private fun notifyS1Changed() {
        postS1Info()
    }

    private fun notifyS1TitleChanged() {
        updateS1Title()
    }

    private fun notifyS2Changed() {
        postS2Info()
    }

    private fun notifyS2TitleChanged() {
        updateS2Title()
    }

    /**
     * INVISIBLE rather than GONE keeps the block's space in the layout, so the menu does not shift
     * when a slot is toggled.
     */
    private fun updateS1Visibility(enabled: Boolean) {
        if (enabled) {
            s1InfoLayout.visibility = View.VISIBLE
            postS1Info()
        } else {
            s1InfoLayout.visibility = View.INVISIBLE
        }
    }

    private fun updateS2Visibility(enabled: Boolean) {
        if (enabled) {
            s2InfoLayout.visibility = View.VISIBLE
            postS2Info()
        } else {
            s2InfoLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Posting queues the refresh on the view's message queue, so it runs on the UI thread; several
     * quick changes each queue their own refresh.
     */
    private fun postS1Info() {
        s1LevelText.post {
            updateS1Info()
        }
    }

    /**
     * The level label is always set, even for bus types outside LIN and CAN, whose branch leaves
     * colors, CAN type and baud text as they were.
     */
    private fun updateS1Info() {
        s1LevelText.text = triggerLevelVM.leftLabel.get()
        when (busS1VM.busType.get()) {
            BusType.LIN -> {
                // A channel index with no map entry skips recoloring, so the texts keep their
                // previous color.
                channelColors[busS1VM.linIndex.get()]?.let {
                    s1LevelText.setTextColor(it)
                    s1CanTypeText.setTextColor(it)
                    s1BaudText.setTextColor(it)
                }

                // Assigning paint.flags replaces the whole flag set: Low gives underlined text,
                // High resets to anti-aliased plain text, and any other value keeps the last
                // flags.
                when (busS1VM.linsType.get()) {
                    LINSType.High -> {
                        s1LevelText.paint.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    LINSType.Low -> {
                        s1LevelText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                    }
                    else -> {
                    }
                }
                // GONE removes the CAN type text from layout, since LIN has no CAN type.
                s1CanTypeText.visibility = View.GONE
                // Baud is formatted as the scaled number plus a suffix, so a scale index of 1
                // appends "k".
                val res = MeasureValue.toScaledValue(busS1VM.linBaudRate)
                s1BaudText.text = res.first + levelUnits[res.second]
            }
            BusType.CAN -> {
                channelColors[busS1VM.canSource.get()]?.let {
                    s1LevelText.setTextColor(it)
                    s1CanTypeText.setTextColor(it)
                    s1BaudText.setTextColor(it)
                }
                // CAN never underlines, so flags are reset in case a previous LIN Low setting
                // remains.
                s1LevelText.paint.flags = Paint.ANTI_ALIAS_FLAG
                s1CanTypeText.visibility = View.VISIBLE
                // A null CAN type shows an empty string.
                s1CanTypeText.text = busS1VM.canType.get()?.name ?: ""
                val res = MeasureValue.toScaledValue(busS1VM.canBaudRate)
                s1BaudText.text = res.first + levelUnits[res.second]
            }
            else -> {
            }
        }
    }

    /**
     * With the switch enabled and bus type CAN the title reads "S1" over "CAN" on two lines; a
     * null bus type leaves the second line empty.
     */
    private fun updateS1Title() {
        s1Text.text = if (busS1VM.switchEnabled.get()) {
            "S1\n" + (busS1VM.busType.get()?.name ?: "")
        } else {
            "S1"
        }
    }

    /**
     * Same posting rule as postS1Info, using the S2 level text's queue.
     */
    private fun postS2Info() {
        s2LevelText.post {
            updateS2Info()
        }
    }

    /**
     * Mirror of updateS1Info for S2, reading busS2VM and the right label.
     */
    private fun updateS2Info() {
        s2LevelText.text = triggerLevelVM.rightLabel.get()
        when (busS2VM.busType.get()) {
            BusType.LIN -> {
                channelColors[busS2VM.linIndex.get()]?.let {
                    s2LevelText.setTextColor(it)
                    s2CanTypeText.setTextColor(it)
                    s2BaudText.setTextColor(it)
                }
                when (busS2VM.linsType.get()) {
                    LINSType.High -> {
                        s2LevelText.paint.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    LINSType.Low -> {
                        s2LevelText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                    }
                    else -> {
                    }
                }
                s2CanTypeText.visibility = View.GONE
                val res = MeasureValue.toScaledValue(busS2VM.linBaudRate)
                s2BaudText.text = res.first + levelUnits[res.second]
            }
            BusType.CAN -> {
                channelColors[busS2VM.canSource.get()]?.let {
                    s2LevelText.setTextColor(it)
                    s2CanTypeText.setTextColor(it)
                    s2BaudText.setTextColor(it)
                }
                // Resets any underline left from a LIN Low state.
                s2LevelText.paint.flags = Paint.ANTI_ALIAS_FLAG
                s2CanTypeText.visibility = View.VISIBLE
                s2CanTypeText.text = busS2VM.canType.get()?.name ?: ""
                val res = MeasureValue.toScaledValue(busS2VM.canBaudRate)
                s2BaudText.text = res.first + levelUnits[res.second]
            }
            else -> {
            }
        }
    }

    /**
     * Mirror of updateS1Title with the "S2" prefix.
     */
    private fun updateS2Title() {
        s2Text.text = if (busS2VM.switchEnabled.get()) {
            "S2\n" + (busS2VM.busType.get()?.name ?: "")
        } else {
            "S2"
        }
    }
}
