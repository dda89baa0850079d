/*
 * Shows a recording's file name, lets the user edit it with the custom keyboard, and on save
 * renames the file on disk before dismissing. The caller sets the path and mode before the view is
 * created, because onViewCreated reads the path once to derive the original name. That name is
 * kept in the click listener and compared at save time: an empty name is rejected, a changed name
 * is checked against the names from the shared settings view model, and then the file is renamed.
 * Mode 0 also makes the window non-cancelable.
 */
package com.brinodex.vds.launch.record

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel
import app.dialog.BaseDialogFragment
import customkeyboard.TextInputCallback
import app.panel.CustomKeyboardConfig
import app.panel.DisplayEvent
import app.ui.showToast
import java.io.File

class RecordSaveDialog : BaseDialogFragment(R.layout.dialog_record_finish) {
    /**
     * The provider is scoped to the activity, so both view models are the same instances the
     * activity and other fragments use.
     */
    private val viewModelProvider by lazy { ViewModelProvider(requireActivity()) }
    private val mainActivityModel by lazy { viewModelProvider.get(ChannelScaleViewModel::class.java) }
    private val userSetModel by lazy { viewModelProvider.get(ChannelSettingsViewModel::class.java) }
    private lateinit var save_record_file_name: TextView
    private lateinit var save_record_save_btn: TextView
    /**
     * With the empty default, split yields a single empty segment and the shown name is empty.
     */
    private var recordFilePath = ""

    /**
     * 0: saving a new recording (dialog cannot be cancelled); otherwise: renaming an existing record.
     */
    private var saveMode = 0

    /**
     * Must be called before the view is created, since onViewCreated reads the path only once.
     */
    fun setRecordFilePath(recordFilePath: String) {
        this.recordFilePath = recordFilePath
    }

    fun setSaveMode(mode: Int) {
        saveMode = mode
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        save_record_file_name = view.findViewById(R.id.save_record_file_name)
        save_record_save_btn = view.findViewById(R.id.save_record_save_btn)

        // For a path "dir/run1" followed by the extension, the last segment becomes "run1". Every
        // occurrence of the extension text is removed, not just a trailing one.
        val parts = recordFilePath.split("/")
        val name =
            parts[parts.size - 1].replace(RuntimeConfig.fileExtension, "")
        save_record_file_name.text = name

        // The name captured here is the original, which saveRecord compares against the edited
        // text to decide whether to rename.
        save_record_save_btn.setOnClickListener {
            saveRecord(
                name
            )
        }
        save_record_file_name.setOnClickListener {
            showKeyboard()
        }
    }

    private fun showKeyboard() {
        // The keyboard is requested through the activity view model's dialog event stream rather
        // than opened here. The callback writes the typed value straight into the name view.
        mainActivityModel.dialogEvents.onNext(
            DisplayEvent.CustomKeyboardEvent(
                CustomKeyboardConfig(
                    CustomKeyboardModel.Text,
                    save_record_file_name.text.toString(),
                    21,
                    object : TextInputCallback {
                        override fun onInput(value: String) {
                            save_record_file_name.text = value
                        }
                    }
                ), true
            )
        )
    }

    private fun saveRecord(indexName: String) {
        // An empty name shows a hint and returns, leaving the dialog open.
        if (save_record_file_name.text.toString() == "") {
            showToast(requireContext(), getString(R.string.main_menu_userset_save_set_hint))
            return
        }
        // An unchanged name skips the duplicate check and the rename, and goes straight to the
        // toast and dismiss.
        if (save_record_file_name.text.toString() != indexName) {
            for (channelInfo in userSetModel.getChannelInfos()) {
                if (channelInfo.name == save_record_file_name.text.toString()) {
                    showToast(
                        requireContext(), String.format(
                            requireContext().resources.getString(R.string.msgSaveNameExisted),
                            channelInfo.name
                        )
                    )
                    return
                }
            }
            // Only the first occurrence of the old name in the last path segment is swapped; directory
            // segments and the extension are kept.
            val nameStart = recordFilePath.lastIndexOf('/') + 1
            renameFile(recordFilePath, recordFilePath.substring(0, nameStart) + recordFilePath.substring(nameStart).replaceFirst(indexName, save_record_file_name.text.toString()))
        }
        if (saveMode == 0){
            showToast(requireContext(), getString(R.string.save_toast_record_succeed))
        }else {
            showToast(requireContext(), getString(R.string.save_toast_rechristen_succeed))
            // Rename mode also sets the loading flag on the shared settings view model.
            userSetModel.loading.value = true
        }


        dismiss()
    }

    /**
     * Centres the window on a transparent background and dims what is behind it to 0.6. In mode 0
     * it cannot be cancelled by touch outside or by Back.
     */
    override fun updateWindow() {
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val wlp = window.attributes
            wlp.gravity = Gravity.CENTER
            wlp.width = width
            wlp.height = height
            wlp.flags = wlp.flags or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wlp.dimAmount = 0.6f
            window.attributes = wlp
        }
        if (saveMode == 0){
            dialog?.setCancelable(false);
            dialog?.setCanceledOnTouchOutside(false);
            // Returning true for Back consumes the key so it cannot close the dialog, while other
            // keys return false and are handled normally.
            dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                keyCode == KeyEvent.KEYCODE_BACK
            })
        }
    }

    /**
     * File.renameTo reports failure by returning false rather than throwing, and that result is
     * discarded here.
     */
    private fun renameFile(file: String, file2: String) {
        val file1 = File(file)
        file1.renameTo(File(file2))
    }
}
