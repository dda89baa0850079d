/*
 * Confirmation dialog that deletes a list of files. The paths come in through the constructor, and
 * onViewCreated wires the two buttons. Delete removes each file, shows a success toast, sets
 * loading on the activity-scoped ChannelSettingsViewModel and dismisses; cancel only dismisses.
 * updateWindow centers the window on a transparent, dimmed background and blocks back and outside
 * taps, so only the buttons close it.
 */
package com.brinodex.vds.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import app.ui.showToast
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import java.io.File

class DeleteWaveformDialog(private val filePathList: ArrayList<String> = ArrayList()) : BaseDialogFragment(R.layout.delete_waveform_view){

    /**
     * The model is obtained from the activity's provider, so any component that asks the same
     * activity for ChannelSettingsViewModel gets this instance and sees the loading value set on
     * delete.
     */
    private val deleteViewModel by lazy { ViewModelProvider(requireActivity())[ChannelSettingsViewModel::class.java] }

    private fun onDeleteClick(view: View) {
        // An empty list deletes nothing, but the toast, the loading flag and the dismiss still
        // follow.
        for (filePath in filePathList) {
            File(filePath).delete()
        }
        requireContext().showToast(requireContext().getString(R.string.save_toast_delete_succeed))
        deleteViewModel.loading.value = true
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deleteBtn = view.findViewById<Button>(R.id.bt_delete)
        val cancelBtn = view.findViewById<Button>(R.id.bt_cancel)
        deleteBtn.setOnClickListener { onDeleteClick(it) }
        cancelBtn.setOnClickListener { onCancelClick(it) }
    }

    override fun updateWindow() {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val p = attributes
            p.gravity = Gravity.CENTER
            p.width = width
            p.height = height
            //激活Dialog的背景变暗
            p.flags = p.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.6f
            attributes = p
        }

        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true consumes both the down and up events of the back key, so back never
        // closes the dialog; every other key returns false and is handled as usual.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            //拦截back按钮
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
