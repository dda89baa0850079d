/*
 * A tab view for picking an automotive test preset. A top grid lists the items from
 * AutomotiveMenu, and a bottom grid lists the alternatives of the chosen item. Each change in
 * selection redraws the per-channel probe rows, the hint text and the preview image. The selection
 * is held only in the two adapters' selected positions, and every handler reads those positions
 * back to query AutomotiveMenu. Confirming applies the matching catalog alternative and starts
 * acquisition, while the help and image clicks push events to the ChannelScaleViewModel dialog
 * stream.
 */
package com.brinodex.vds.launch.automotive

import android.content.Context
import android.graphics.BitmapFactory
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.automotive.AutomotiveMenu
import app.automotive.AutomotiveViewModel
import app.automotive.net.HelpCenter
import app.automotive.net.serverUrl
import app.panel.DisplayEvent
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.mainActivity.vm.MainRunViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.AutoMotiveTypeTabAdapter
import com.brinodex.vds.widget.RadioTypeAdapter
import com.brinodex.widget.OnItemClickListener
import kotlin.concurrent.thread

/**
 * The type argument is passed on to AutomotiveMenu. helpList holds the item names for which the
 * help button may appear.
 */
class AutoMotiveView2(
    private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner,
    private val type: Int, private val helpList: List<String>
) :
    MainMenuTab() {

    /**
     * ViewModelProvider returns one instance per owner and class, so every view built with the
     * same owner shares this view model.
     */
    private val autoMotiveVm = ViewModelProvider(viewModelStoreOwner).get(AutomotiveViewModel::class.java)
    private val mainVm by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }
    /**
     * This must be declared after autoMotiveVm, because property initializers run in declaration
     * order and it would otherwise receive an uninitialized view model.
     */
    private val dataHelper = AutomotiveMenu(autoMotiveVm, type)

    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.auto_motive_type_item_base, null)

    private val itemRecycler: RecyclerView = rootView.findViewById(R.id.auto_motive_item_rv)

    private val altRecycler: RecyclerView = rootView.findViewById(R.id.auto_motive_alt_rv)

    private val ch1ProbeTypeLayout: LinearLayout =
        rootView.findViewById(R.id.auto_motive_ch1_probe_type_layout)

    private val ch1ProbeTypeValue: TextView =
        rootView.findViewById(R.id.auto_motive_ch1_probe_type_value)

    private val ch2ProbeTypeLayout: LinearLayout =
        rootView.findViewById(R.id.auto_motive_ch2_probe_type_layout)

    private val ch2ProbeTypeValue: TextView =
        rootView.findViewById(R.id.auto_motive_ch2_probe_type_value)

    private val ch3ProbeTypeLayout: LinearLayout =
        rootView.findViewById(R.id.auto_motive_ch3_probe_type_layout)

    private val ch3ProbeTypeValue: TextView =
        rootView.findViewById(R.id.auto_motive_ch3_probe_type_value)

    private val ch4ProbeTypeLayout: LinearLayout =
        rootView.findViewById(R.id.auto_motive_ch4_probe_type_layout)

    private val ch4ProbeTypeValue: TextView =
        rootView.findViewById(R.id.auto_motive_ch4_probe_type_value)

    private val imageView: ImageView =
        rootView.findViewById(R.id.auto_motive_imageView)

    private val hintText: TextView = rootView.findViewById(R.id.auto_motive_hint_base)
    private val hintLayout: LinearLayout = rootView.findViewById(R.id.ll_auto_motive_hint)

    private val okButton: Button = rootView.findViewById(R.id.auto_motive_ok)
    private val helpButton: Button = rootView.findViewById(R.id.auto_motive_help)
    override val view: View
        get() = rootView

    private val itemAdapter =
        AutoMotiveTypeTabAdapter(context)
    private val altAdapter = RadioTypeAdapter(context)

    /**
     * The keys 0 to 3 are channel numbers as returned by findAlternative. A number outside that
     * range finds no entry, and the safe calls in setChannelProbeType then do nothing.
     */
    private val channelLayouts: Map<Int, View> = mapOf(
        0 to ch1ProbeTypeLayout,
        1 to ch2ProbeTypeLayout,
        2 to ch3ProbeTypeLayout,
        3 to ch4ProbeTypeLayout
    )
    private val channelValues: Map<Int, TextView> = mapOf(
        0 to ch1ProbeTypeValue,
        1 to ch2ProbeTypeValue,
        2 to ch3ProbeTypeValue,
        3 to ch4ProbeTypeValue
    )
    private val bottomViewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }

    /**
     * Reading the lazy provider here makes it resolve during construction, not on first use.
     */
    private val bottomVm = bottomViewModelProvider.get(MainRunViewModel::class.java)

    init {


        itemRecycler.adapter = itemAdapter

        // The starting state is the first item with its first alternative. The span count equals
        // dataHelper.getGroupCount().
        itemAdapter.setItems(dataHelper.names)
        itemAdapter.setSelectedPosition(0)
        itemRecycler.layoutManager = GridLayoutManager(context, dataHelper.getGroupCount())

        // init never calls refreshChannels, so the channel rows, hint and image are first filled
        // when setActive(true) runs.
        updateHelpButton(0)

        altRecycler.adapter = altAdapter

        altAdapter.setItems(dataHelper.getItemOptions(0))
        altAdapter.setSelectedPosition(0)
        // Alternatives are laid out in three columns.
        altRecycler.layoutManager = GridLayoutManager(context, 3)

        // When the item changes, its options are reloaded and the alternative selection is reset
        // to 0 before refreshing. This way refreshChannels reads a valid position in the new list,
        // not the old item's index.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, i: Int) {
                itemAdapter.setSelectedPosition(i)
                updateHelpButton(i)
                altAdapter.setItems(dataHelper.getItemOptions(i))
                altAdapter.setSelectedPosition(0)
                refreshChannels(i, altAdapter.getSelectedPosition())
            }
        })
        // Only the alternative changes here, so the current item position is reused.
        altAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, i: Int) {
                altAdapter.setSelectedPosition(i)
                refreshChannels(itemAdapter.getSelectedPosition(), i)
            }
        })

        okButton.setOnClickListener(this::onOkClick)
        helpButton.setOnClickListener(this::onHelpClick)
        imageView.setOnClickListener(this::onImageClick)
    }

    private fun findUserSetVm(): UiCallback? {
        return if (context is MainActivity) {
            context.userSetListener
        } else {
            null
        }
    }

    private fun onOkClick(view: View) {
        // The item and alternative positions are combined into a catalog key. If no index exists
        // for that key, the selection step is skipped, but the UI refresh and acquisition below
        // still run.
        val altKey = dataHelper.getKey(itemAdapter.getSelectedPosition(), altAdapter.getSelectedPosition())
        val index = autoMotiveVm.catalog.all_alternatives[altKey]
        if (index != null) {
            findUserSetVm()?.refreshUi()
            // Touch input is switched off before the alternative is applied. The thread below
            // switches it back on after 8000 ms, and that call runs on the background thread.
            findUserSetVm()?.setTouchable(false)
            autoMotiveVm.selectAlternative(index)
            // Re-enable touch input after a fixed delay
            thread {
                Thread.sleep(8000)
                findUserSetVm()?.setTouchable(true)
            }
        }
        // This runs whether or not an alternative was found.
        findUserSetVm()?.refreshUi()
        bottomVm.startAcquisition()
    }

    private fun onHelpClick(view: View) {

        // The item name of the selected item is used as the help page id.
        val id = dataHelper.getItemName(itemAdapter.getSelectedPosition())
        val langId = HelpCenter.getLanguageId()
        // The URL takes the current language id and the item name, with size fixed at 3, and is
        // passed through serverUrl.
        val url =
            serverUrl("http://help.example/static/osc/help_v2.html?lanid=$langId&size=3&id=${id}")
        InstrContextLog.Trg.logd("HelpEvent:$url")
        mainVm.dialogEvents.onNext(DisplayEvent.HelpEvent(true, url))
    }

    private fun onImageClick(view: View) {
        val imageName =
            dataHelper.getImageName(itemAdapter.getSelectedPosition(), altAdapter.getSelectedPosition())
        // The image for the current item and alternative pair is opened from assets under
        // automotive/images. The use block closes the stream once decoding ends.
        val inputStream = context.assets.open("automotive/images/$imageName")
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        mainVm.dialogEvents.onNext(DisplayEvent.AutoMotiveImageEvent(true, bitmap))
    }

    private fun updateHelpButton(i: Int) {
        InstrContextLog.Trg.logd("helpBtnShow:${dataHelper.getItemName(i)};$helpList;${helpList.contains(dataHelper.getItemName(i))}")
        // The button is visible only when both conditions hold: the item name is in helpList and
        // the app name matches one of the two listed RuntimeConfig.TYPE names. Otherwise it is
        // removed from the layout.
        helpButton.visibility =
            if (helpList.contains(dataHelper.getItemName(i)) && (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name)) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
    }

    /**
     * Becoming active redraws from the current selection. Becoming inactive changes nothing.
     */
    override fun setActive(active: Boolean) {
        if (active) {

            refreshChannels(itemAdapter.getSelectedPosition(), altAdapter.getSelectedPosition())
        }

    }

    private fun hideChannelLayouts() {
        channelLayouts.values.forEach { it.visibility = View.GONE }
    }

    /**
     * A null value leaves the hint as it was, and the literal "unknown" hides the hint layout. Any
     * other text is shown with scrolling enabled so long hints stay readable.
     */
    private fun setHintText(s: String?) {
        s?.let {
            InstrContextLog.Trg.logd("setAutoMotiveHintText:$s")
            if (s == "unknown") {
                hintLayout.visibility = View.GONE
            } else {
                hintLayout.visibility = View.VISIBLE
                hintText.setText(s)
                hintText.setMovementMethod(ScrollingMovementMethod.getInstance())
            }

        }
    }

    private fun showImage(s: String) {
        // An empty name hides the preview. Otherwise the bitmap is decoded from the same asset
        // folder that onImageClick uses.
        if (s.isEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            val inputStream = context.assets.open("automotive/images/$s")
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            imageView.setImageBitmap(bitmap)
        }
    }

    private fun setChannelProbeType(i: Int, type: ProbeType) {
        channelLayouts[i]?.visibility = View.VISIBLE
        // Any probe type other than Vol shows the current label.
        val str = if (type == ProbeType.Vol) {
            context.resources.getString(R.string.channel_menu_probetype_volt)
        } else {
            context.resources.getString(R.string.channel_menu_probetype_curr)
        }
        channelValues[i]?.setText(str)
    }

    /**
     * All four rows are hidden first, and only the channels listed by the alternative are shown
     * again. For example, an alternative with channels 0 and 2 shows only the ch1 and ch3 rows. A
     * null alternative leaves every row hidden.
     */
    private fun refreshChannels(i: Int, i1: Int) {
        hideChannelLayouts()
        dataHelper.findAlternative(i, i1)?.forEach {
            setChannelProbeType(it.number, it.probeType)
        }
        setHintText(dataHelper.getAlternativeTitle(i, i1))
        val imageName = dataHelper.getImageName(i, i1)
        InstrContextLog.Trg.logd("imageName:$imageName")
        showImage(imageName)
    }

}
