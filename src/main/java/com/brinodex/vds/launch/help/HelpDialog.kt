/*
 * Shows a modal help dialog that loads a web page into a WebView each time it becomes visible.
 * When the dialog is hidden, it flags the activity-scoped ChannelScaleViewModel for a pending
 * update. setHelpUrl can replace the URL, but loading happens only when the dialog becomes
 * visible, so a new URL set while it is showing appears on the next show.
 */
package com.brinodex.vds.launch.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel

class HelpDialog : BaseDialogFragment(R.layout.dialog_help) {
    private lateinit var closeBtn: LinearLayout
    private lateinit var helpWeb: WebView

    /**
     * Lazy because requireActivity only works once the fragment is attached; the activity scope
     * gives this dialog the same instance as other users of that activity's store.
     */
    private val mainViewModel: ChannelScaleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ChannelScaleViewModel::class.java)
    }
    private var helpUrl: String = "http://help.example/static/osc/help_v2.html?lanid=1002&size=3"

    init {
        isModal = true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dimension resources come back as floating-point pixels, and toInt drops the fraction.
        width = view.context.resources.getDimension(R.dimen.dialog_help_width).toInt()
        height = view.context.resources.getDimension(R.dimen.dialog_help_height).toInt()


        closeBtn = view.findViewById(R.id.dialog_help_close_btn)
        helpWeb = view.findViewById(R.id.dialog_help_web)

        closeBtn.setOnClickListener { onCloseClick(it) }


        helpWeb.settings.apply {
            javaScriptEnabled = true
            useWideViewPort=true //调整到适合webview
            loadWithOverviewMode=true //使web页充满设备屏幕
            setSupportZoom(true)
            builtInZoomControls=true
            displayZoomControls=false
            allowFileAccess = false
            javaScriptCanOpenWindowsAutomatically=true
            loadsImagesAutomatically = true//自动加载图片
            defaultTextEncodingName = "utf-8"
            setDomStorageEnabled(true)
        }

    }

    override fun onVisibilityChanged(visible: Boolean) {
        if(!visible){
            // Closing the help marks the main view model as needing an update.
            mainViewModel.pendingUpdate.value = true
        }else{
            InstrContextLog.Trg.logd("helpWeb:${helpUrl}")
            helpWeb.loadUrl(helpUrl)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
    fun setHelpUrl(url:String){
        this.helpUrl = url
    }
}
