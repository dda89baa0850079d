/*
 * Lists saved setup files, saves the current setup under a typed or default name, and loads a file
 * when its row is tapped. Names typed on the custom keyboard go into the file name field. Saving
 * sets saveResult, whose observer reloads the list from getSaveSetNames, and activating the tab
 * reloads it as well. Tapping a row hands the file to FileSaveViewModel, refreshes the activity's
 * user-set UI, blocks touch for two seconds from a worker thread and starts acquisition through
 * MainRunViewModel.
 */
package com.brinodex.vds.launch.userset

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.panel.CustomKeyboardConfig
import app.panel.DisplayEvent
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.mainActivity.vm.MainRunViewModel
import com.brinodex.vds.launch.userset.vm.FileSaveViewModel
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.ToastHelper
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel
import com.brinodex.widget.OnItemClickListener
import customkeyboard.TextInputCallback
import app.brabera.SaveSetIndexInfo
import kotlin.concurrent.thread

class SaveSetView(private val context: Context, private val storeOwner: ViewModelStoreOwner) : MainMenuTab() {
    private val viewModelProvider by lazy { ViewModelProvider(storeOwner) }
    private val brabeRaVm = viewModelProvider.get(FileSaveViewModel::class.java)

    private val rootLayout = FrameLayout(context)
    override val view: View = LayoutInflater.from(context).inflate(R.layout.main_menu_save_set, rootLayout)
    private val saveSetList = view.findViewById<RecyclerView>(R.id.save_set_list)
    private val saveSetFileName = view.findViewById<TextView>(R.id.save_set_file_name)
    private val saveButton = view.findViewById<Button>(R.id.save_set_save_btn)
    private val fileAdapter = SaveSetAdapter(context)

    init {
        saveSetList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        saveSetList.adapter = fileAdapter

        fileAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Taps reported without an adapter position are dropped before items is indexed.
                if (position == RecyclerView.NO_POSITION) return
                val content: SaveSetIndexInfo = fileAdapter.items[position]
                // The extension is appended to the row's name, so a row named run1 is passed as
                // run1.BrabeRa.
                brabeRaVm.checkAndSave(content.name + ".BrabeRa") {
                    //提示不存在文件
                    val msg = context.getString(R.string.main_menu_userset_file_not_exist)
                    ToastHelper.createToastWithText(context, msg, 0).show()
                }
                getActivityUserSetVm()?.refreshUi()
                getActivityUserSetVm()?.setTouchable(false)
                // Touch stays disabled for 2000 ms. The wait runs on a new thread so the click
                // handler returns at once, and the activity callback is looked up again when the
                // wait ends.
                thread {
                    Thread.sleep(2000)
                    getActivityUserSetVm()?.setTouchable(true)
                }
                // bottomVm is declared after init, but this callback only runs after construction
                // has finished, so it is already assigned here.
                bottomVm.startAcquisition()
            }
        })

        saveSetFileName.setOnClickListener {
            // Sends a dialog event through ChannelScaleViewModel to show the text keyboard, seeded
            // with the current name. Whatever the user types is written straight back into the
            // field.
            mainVm.dialogEvents.onNext(
                    DisplayEvent.CustomKeyboardEvent(
                            CustomKeyboardConfig(
                                    CustomKeyboardModel.Text,
                                    saveSetFileName.text.toString(),
                                    21,
                                    object : TextInputCallback {
                                        override fun onInput(str: String) {
                                            saveSetFileName.text = str
                                        }
                                    }
                            ),
                            display = true
                    )
            )
        }

        saveButton.setOnClickListener {
            // An empty field falls back to generateDefaultName. In both cases the .BrabeRa
            // extension is added, so typing run1 saves run1.BrabeRa.
            if (saveSetFileName.text.isNotEmpty()) {
                brabeRaVm.saveSet(saveSetFileName.text.toString() + ".BrabeRa")
            } else {
                brabeRaVm.saveSet(brabeRaVm.generateDefaultName() + ".BrabeRa")
            }
            // Setting saveResult triggers the observer below, which reloads the file list so the
            // new file shows up.
            brabeRaVm.saveResult.value = true
        }

        brabeRaVm.saveResult.observeForever {
            fileAdapter.updateItems(brabeRaVm.getSaveSetNames())
        }
    }

    private fun getActivityUserSetVm(): UiCallback? {
        // Only a MainActivity context exposes the user-set callback. Any other context gives null,
        // and the calls that use it are skipped.
        val activity = context as? MainActivity ?: return null
        return activity.userSetListener
    }

    val bottomVm = viewModelProvider.get(MainRunViewModel::class.java)

    override fun setActive(active: Boolean) {
        if (active) {
            fileAdapter.updateItems(brabeRaVm.getSaveSetNames())
        }
    }

    private val mainVm by lazy { ViewModelProvider(storeOwner).get(ChannelScaleViewModel::class.java) }
}
