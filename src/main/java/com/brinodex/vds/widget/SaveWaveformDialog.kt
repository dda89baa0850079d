/*
 * Offers two save actions. Saving the recorded waveform only posts an event asking the main screen
 * to show its record button. Saving the current waveform runs SaveFileViewModel.saveAll on a
 * worker thread. During that save the dialog cannot be cancelled, and touch input is turned off
 * through MainActivity's UiCallback. Each outcome turns touch back on, then dismisses on the UI
 * thread, showing one toast line per file result. Both view models are scoped to the activity, so
 * their state is shared with other screens of the same activity.
 */
package com.brinodex.vds.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.save.vm.SaveFileViewModel
import com.brinodex.vds.launch.userset.vm.UiCallback
import app.panel.DisplayEvent
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class SaveWaveformDialog : BaseDialogFragment(R.layout.save_waveform_view) {
    /**
     * lazy plus requireActivity means the first access must happen while the fragment is attached.
     */
    private val mainViewModel: ChannelScaleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ChannelScaleViewModel::class.java)
    }
    private val saveViewModel: SaveFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SaveFileViewModel::class.java)
    }

    /**
     * Gives null when the host is not MainActivity; the setTouchable calls are then skipped.
     */
    private fun getUserSetViewModel(): UiCallback? {
        return (context as? MainActivity)?.userSetListener
    }

    /**
     * Maps a result code to a message formatted with fileName: 0 success, 1 name already exists, 2
     * failure, and any other code null.
     */
    private fun resultMessage(result: Int, fileName: String): String? {
        return when (result) {
            0 -> {
                String.format(requireContext().resources.getString(R.string.msgSaveFileSuccess), fileName)
            }
            1 -> {
                String.format(requireContext().resources.getString(R.string.msgSaveNameExisted), fileName)
            }
            2 -> {
                String.format(requireContext().resources.getString(R.string.msgSaveFileFailed), fileName)
            }
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置弹窗宽度
        width = view.context.resources.getDimension(R.dimen.x260).toInt()
        val btnSaveRecordedWaveform: Button = view.findViewById(R.id.bt_save_recorded_waveform)
        val btnSaveCurrentWaveform: Button = view.findViewById(R.id.bt_save_current_waveform)
        // The dialog closes in both branches; when saving is allowed, the recording itself is left
        // to observers of dialogEvents.
        btnSaveRecordedWaveform.setOnClickListener {
            if (!saveViewModel.isSaveAllowed) {
                Toast.makeText(context, R.string.msgNullModeSaveFail, Toast.LENGTH_SHORT).show()
            } else {
                mainViewModel.dialogEvents.onNext(DisplayEvent.RecordButtonDisplayEvent(true))
            }
            dismiss()
        }

        // throttleFirst ignores further clicks for 2 seconds after one is accepted, so a quick
        // double tap starts only one save.
        RxView.clicks(btnSaveCurrentWaveform).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Once a save attempt begins, back and outside taps no longer close the
                    // dialog; only the dismiss calls below do.
                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                    // Demo mode is checked first, so in demo mode its message is shown even when
                    // saving is otherwise allowed.
                    if (saveViewModel.isDemoMode) {
                        Toast.makeText(context, R.string.msgDemoModeSaveFail, Toast.LENGTH_SHORT).show()
                        dismiss()
                    } else {
                        if (!saveViewModel.isSaveAllowed) {
                            Toast.makeText(context, R.string.msgNullModeSaveFail, Toast.LENGTH_SHORT)
                                    .show()
                            dismiss()
                        } else {
                            if (saveViewModel.isSaveAllowed) {
                                getUserSetViewModel()?.setTouchable(false, MainActivity.TouchableType.Save)
                            }
                            // saveAll runs on a new thread, so the dismiss and toast inside its
                            // callback are posted back with runOnUiThread.
                            thread {
                                try {
                                    this.saveViewModel.saveAll {
                                        // An empty result list closes the dialog with no message.
                                        if (it.isEmpty()) {
                                            getUserSetViewModel()?.setTouchable(true)
                                            (context as? MainActivity)?.runOnUiThread {
                                                dismiss()
                                            }
                                        } else {
                                            var resultTip = ""
                                            // One line per (result, fileName) pair; for example,
                                            // results (0, a) and (2, b) give a success line for a,
                                            // then a failure line for b.
                                            it.forEach { (result, fileName) ->
                                                resultTip += resultMessage(result, fileName).plus("\n")
                                            }
                                            getUserSetViewModel()?.setTouchable(true)
                                            (context as? MainActivity)?.runOnUiThread {
                                                ToastHelper.createToastWithText(requireContext(), resultTip, Toast.LENGTH_SHORT).show()
                                                dismiss()
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    getUserSetViewModel()?.setTouchable(true)
                                    (context as? MainActivity)?.runOnUiThread {
                                        ToastHelper.createToast(
                                                requireContext(), R.string.msgSaveFileFailed, Toast.LENGTH_SHORT
                                        ).show()
                                        dismiss()
                                    }
                                }
                            }
                        }
                    }
                }
    }


    /**
     * Unlike the centred dialogs, this one is placed with the gravity, x and y values held by
     * BaseDialogFragment.
     */
    override fun updateWindow() {
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

            val attributes = it.attributes
            attributes.gravity = gravity
            attributes.x = x
            attributes.y = y
            attributes.width = width
            attributes.height = height
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            attributes.dimAmount = 0.6f
            it.attributes = attributes
        }
    }
}
