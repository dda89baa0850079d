/*
 * Shows a modal dialog where the user picks a reference file for one channel slot, either from a
 * local list or from an online page in a WebView; a radio group switches between the two. A tap on
 * a local entry, or a call from the page's script after a download, assigns the file to the slot
 * last set through setSelectedIndex, which defaults to 0. The local list is reloaded from the view
 * model each time the dialog becomes visible. Downloads run as coroutines on a Job created in
 * onViewCreated, so no coroutine may start before that method runs.
 */
package com.brinodex.vds.launch.ref

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.automotive.net.HelpCenter
import app.automotive.net.serverUrl
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.ref.vm.ReferenceViewModel
import com.brinodex.widget.OnItemClickListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReferenceDialog : BaseDialogFragment(R.layout.popup_ref_list), CoroutineScope {

    private val refViewModel by lazy { ViewModelProvider(requireActivity())[ReferenceViewModel::class.java] }
    /**
     * The channel slot that receives the picked file; callers set it before the user chooses.
     */
    private var selectedIndex: Int = 0
    private lateinit var adapter: ReferenceListAdapter
    private lateinit var onlineView: WebView
    private lateinit var titleView: LinearLayout
    private lateinit var job: Job
    /**
     * The job is lateinit, so reading this context before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    init {
        isModal = true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.ref_popup_title)
        // The title bar is shown only when the app name matches one of these two enum names, and
        // hidden otherwise.
        if(RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name){
            titleView.visibility = View.VISIBLE
        }else{
            titleView.visibility = View.GONE
        }
        job = Job()
        val listView = view.findViewById<RecyclerView>(R.id.ref_popup_refList)
        val formGroupView = view.findViewById<RadioGroup>(R.id.ref_popup_form_group)
        onlineView = view.findViewById(R.id.ref_popup_online_ref)
        adapter = ReferenceListAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Positions index the adapter's own copy of the list, which was last filled in
                // onVisibilityChanged.
                val item = adapter.items[position]
                refViewModel.setIndexInfo(selectedIndex, item)
            }
        })
        listView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.adapter = adapter

        // getDimension returns pixels as a float, and toInt truncates, so 480.7 becomes 480.
        width = requireContext().resources.getDimension(R.dimen.ref_popup_width).toInt()
        height = requireContext().resources.getDimension(R.dimen.main_right_menu_height).toInt()

        InstrContextLog.Trg.logd("dialogHeight:" + this.height)

        val webSettings = onlineView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // Serves cached resources when present, even stale ones, and uses the network only on a
        // cache miss.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"

        // Script on the loaded page can call the annotated methods of JsInterface through a global
        // object with this name.
        onlineView.addJavascriptInterface(JsInterface(), "scopebox")
        // The language id is appended so the page can match the app's language.
        val url =
            serverUrl("https://scope.example/static/osc/online.html?lanid=" + HelpCenter.getLanguageId() + "&size=3&version=v2")
        onlineView.loadUrl(url)

        // Any checked id other than the local option shows the web view.
        formGroupView.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.ref_popup_form_local) {
                listView.visibility = View.VISIBLE
                onlineView.visibility = View.GONE
            } else {
                listView.visibility = View.GONE
                onlineView.visibility = View.VISIBLE
            }
        }

        // Runs after width and height are assigned above.
        updateWindow()
    }


    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            // Reloaded on every show, so references added while the dialog was hidden appear.
            adapter.replaceItems(refViewModel.referenceList)
        }
    }


    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    inner class JsInterface {
        @JavascriptInterface
        fun ref(name: String, url: String) {
            InstrContextLog.Trg.logd("JsInterface:" + name + ";" + url)
            launch(Dispatchers.IO) {
                // An empty result means no file was obtained, and then no toast is shown and no
                // slot changes.
                val onlineFile = refViewModel.getOnlinePath(selectedIndex, url)
                withContext(Dispatchers.Main) {
                    if (onlineFile.isNotEmpty()) {
                        Toast.makeText(context, "get online file success!", Toast.LENGTH_SHORT).show()
                        // selectedIndex is read again here, so if it changed during the download,
                        // the file goes to the new slot.
                        refViewModel.setOnlineIndexInfo(selectedIndex, name, onlineFile)
                    }
                }
            }
        }
    }

}
