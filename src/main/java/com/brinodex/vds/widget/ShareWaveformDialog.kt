/*
 * Shares the files in filePathList, either through the mail screen or through the system Bluetooth
 * app. The mail route posts a DisplayEvent for the first path and works only when the list holds
 * exactly one file. The Bluetooth route turns Bluetooth on if needed and sends every path as a
 * content URI through FileProvider. Either choice dismisses the dialog at once.
 */
package com.brinodex.vds.widget

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import app.panel.DisplayEvent
import app.ui.BluetoothUtils
import app.ui.showToast
import java.io.File

/**
 * 分享波形/图片（多文件的时候只支持蓝牙分享）
 */
class ShareWaveformDialog(private val filePathList: ArrayList<String> = ArrayList()) :
        BaseDialogFragment(R.layout.share_waveform_view) {
    /**
     * Activity-scoped, so dialogEvents here is the same stream the main screen observes.
     */
    private val viewModelProvider by lazy { ViewModelProvider(requireActivity()) }
    private val mainViewModel: ChannelScaleViewModel by lazy { viewModelProvider.get(ChannelScaleViewModel::class.java) }

    /**
     * 通过蓝牙进行分享
     */
    private fun shareViaBluetooth() {

        val shareFile = Intent()
        shareFile.action = Intent.ACTION_SEND_MULTIPLE
        val imageUris: ArrayList<Uri> = ArrayList()
        // Each path becomes a content URI under the app's provider authority; getUriForFile throws
        // if a file lies outside the paths configured for that provider.
        for (path in filePathList) {
            imageUris.add(
                    FileProvider.getUriForFile(
                            requireActivity().applicationContext,
                            "com.brinodex.vds.provider",
                            File(path)
                    )
            )
        }
        // The wildcard MIME type lets files of mixed kinds go in one send.
        shareFile.type = "*/*"
        shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)//临时授权
        shareFile.setPackage("com.android.bluetooth")//设置蓝牙文件共享界面
        shareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
        // Started from the activity, so any result arrives in the activity's onActivityResult with
        // this request code, not in this dialog.
        requireActivity().startActivityForResult(shareFile, 9527)
        dismiss()
    }

    /**
     * 通过邮箱分享（有界面）
     */
    private fun shareSingleFile(filePath: String) {
        // With several files, the mail share is refused with a toast; the dialog closes in either
        // case.
        if (filePathList.size == 1) {
            mainViewModel.dialogEvents.onNext(DisplayEvent.MailDisplayEvent(filePath, true))
        } else {
            requireActivity().showToast(getString(R.string.save_toast_only_select_one))
        }
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvLaunchShare = view.findViewById<TextView>(R.id.tv_launch_share)
        val tvBluetoothShare = view.findViewById<TextView>(R.id.tv_bluetooth_share)
        val launchShareDrawable = resources.getDrawable(R.drawable.ic_share_mail)
        // setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds
        // variant. The mail icon is x75 by x55 and the Bluetooth icon is x55 square.
        launchShareDrawable.setBounds(
                0,
                0,
                resources.getDimensionPixelSize(R.dimen.x75),
                resources.getDimensionPixelSize(R.dimen.x55)
        )
        val bluetoothShareDrawable = resources.getDrawable(R.drawable.ic_share_bluetooth)
        bluetoothShareDrawable.setBounds(
                0,
                0,
                resources.getDimensionPixelSize(R.dimen.x55),
                resources.getDimensionPixelSize(R.dimen.x55)
        )
        tvLaunchShare.setCompoundDrawables(null, launchShareDrawable, null, null)
        tvBluetoothShare.setCompoundDrawables(null, bluetoothShareDrawable, null, null)
        tvLaunchShare.setOnClickListener {
            // Always passes the first path; shareSingleFile then checks the list size.
            shareSingleFile(filePathList[0])
        }
        tvBluetoothShare.setOnClickListener {
            BluetoothUtils.run {
                // Bluetooth is switched on only when it is off, and shareViaBluetooth runs
                // straight after in both cases.
                if (!isEnabled()) {
                    enable2()
                }
            }
            shareViaBluetooth()
        }
    }

    override fun updateWindow() {
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = it.attributes
            attributes.gravity = Gravity.CENTER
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
