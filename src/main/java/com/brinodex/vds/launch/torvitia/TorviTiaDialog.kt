/*
 * Provides a modal dialog with two numeric fields, cylinder and angle, that the user edits on a
 * custom keyboard. Each field asks for the keyboard by posting a CustomKeyboardEvent on the
 * activity-scoped ChannelScaleViewModel's dialogEvents, and the keyboard's callback writes back
 * only values that fall inside bounds taken from TorviTiaViewModel. Confirming copies both fields
 * into the view model's progress values, sets its two input values and dismisses the dialog. Each
 * time the dialog becomes visible, both fields are refilled from the view model.
 */
package com.brinodex.vds.launch.torvitia

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import customkeyboard.TextInputCallback
import app.panel.CustomKeyboardConfig
import app.panel.DisplayEvent
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.torvitia.vm.TorviTiaViewModel
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel

class TorviTiaDialog : BaseDialogFragment(R.layout.dialog_phase_scale) {
    /**
     * Both view models are scoped to the activity, so their state is shared with other screens in
     * it and outlives this dialog.
     */
    private val mainViewModel by lazy {
        ViewModelProvider(this.requireActivity()).get(ChannelScaleViewModel::class.java)
    }
    private val torviTiaViewModel by lazy {
        ViewModelProvider(this.requireActivity()).get(TorviTiaViewModel::class.java)
    }
    /**
     * These views are bound in onViewCreated; onVisibilityChanged reads them, so it relies on the
     * view already being created.
     */
    private lateinit var cylinderTv: TextView
    private lateinit var angleTv: TextView
    private lateinit var okBtn: Button

    init {
        isModal = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dimension resources come back in pixels as Float and are truncated to Int.
        this.width = view.context.resources.getDimension(R.dimen.dialog_phase_scale_width).toInt()
        this.height = view.context.resources.getDimension(R.dimen.dialog_phase_scale_height).toInt()
        // 气缸编号
        cylinderTv = view.findViewById(R.id.dialog_phase_scale_cylinder_tv)
        // 角度
        angleTv = view.findViewById(R.id.dialog_phase_scale_angle_tv)
        // 确认
        okBtn = view.findViewById(R.id.dialog_phase_scale_ok_btn)

        cylinderTv.setOnClickListener(this::onCylinderClicked)
        angleTv.setOnClickListener(this::onAngleClicked)
        okBtn.setOnClickListener(this::onOkClicked)
    }

    private fun onCylinderClicked(view: View) {
        // The keyboard opens with the field's current text, so editing starts from the value
        // shown.
        mainViewModel.dialogEvents.onNext(
            DisplayEvent.CustomKeyboardEvent(
                CustomKeyboardConfig(CustomKeyboardModel.Number, cylinderTv.text.toString(), 2,
                    object : TextInputCallback {
                        override fun onInput(value: String) {
                            // Cylinder input is bounded by torviTiaViewModel.fineRange, first to
                            // last inclusive.
                            val coarseRange = torviTiaViewModel.getFineRange()
                            val min = coarseRange.first
                            val max = coarseRange.last
                            // Empty or non-numeric input is ignored and the field keeps its previous text.
                            val cs = value.toIntOrNull() ?: return
                            // For example, if getFineRange() gives 1..6, input "7" parses but is
                            // rejected, and the cylinder field keeps its old text.
                            if (cs in min..max) {
                                cylinderTv.text = value
                            }
                        }
                    }
                ), true
            )
        )
    }

    private fun onAngleClicked(view: View) {
        mainViewModel.dialogEvents.onNext(
            DisplayEvent.CustomKeyboardEvent(
                CustomKeyboardConfig(
                    CustomKeyboardModel.Number, angleTv.text.toString(), 4,
                    object : TextInputCallback {
                        override fun onInput(value: String) {
                            // The lower bound is the committed coarseProgress, not the start of a
                            // range. If coarseProgress is 3 and getCoarseRange().last is 720, only
                            // 3..720 is accepted.
                            val min = torviTiaViewModel.coarseProgress.get()
                            val max = torviTiaViewModel.getCoarseRange().last
                            val cs = value.toIntOrNull() ?: return
                            if (cs in min..max) {
                                angleTv.text = value
                            }
                        }
                    }
                ), true
            )
        )
    }

    private fun onOkClicked(view: View) {
        // The field texts hold either values that passed the keyboard checks or values loaded from
        // the view model, and they are parsed here as integers.
        torviTiaViewModel.coarseProgress.set(cylinderTv.text.toString().toInt())
        torviTiaViewModel.fineProgress.set(angleTv.text.toString().toInt())
        // Both input values are set to these fixed numbers on every confirm, whatever was entered.
        torviTiaViewModel.coarseInput.value = 350
        torviTiaViewModel.fineInput.value = -350
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            InstrContextLog.Trg.logd("displayChange:${torviTiaViewModel.coarseProgress.get()}")
            // Refilling here discards edits the user did not confirm with OK before the dialog was
            // last hidden.
            cylinderTv.text = torviTiaViewModel.coarseProgress.get().toString()
            angleTv.text = torviTiaViewModel.fineProgress.get().toString()
        }
    }

    companion object {
    }
}
