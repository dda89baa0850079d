/*
 * Builds the save tab of the main menu, where the user picks a channel, a file format and a name,
 * then saves either to a file or into one of four reference slots. The inflated layout sits inside
 * KeyboardHideLayout, which hides the soft keyboard when a touch lands outside the name field.
 * Choices are stored in SaveFileViewModel, which also builds default names and does the export.
 * Each save locks touch input through the activity's UiCallback, and resultCallback or
 * showSaveFailed unlocks it on the main thread. setActive restores channels, name and format each
 * time the tab is shown.
 */
package com.brinodex.vds.launch.save

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import customkeyboard.TextInputCallback
import app.panel.CustomKeyboardConfig
import app.panel.DisplayEvent
import app.ui.getScreenBounds

import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.plugin.vdsSave.SaveFormat
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.save.vm.SaveFileViewModel
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.ChannelSelectView
import com.brinodex.vds.widget.ToastHelper
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel
import com.brinodex.widget.AbstractChannelSelectView

import kotlin.concurrent.thread

class SaveMenuPanel(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner
) : MainMenuTab() {

    private val root = KeyboardHideLayout(context)
    private val viewModel = ViewModelProvider(viewModelStoreOwner).get(SaveFileViewModel::class.java)
    /**
     * Used only to post the keyboard dialog event, so it is created on the first name click.
     */
    private val mainVM by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }
    private val channelSelect: ChannelSelectView
    private lateinit var nameTv: TextView
    /**
     * Lets setActive turn the stored format back into a radio id, while onFormatChanged maps ids
     * to formats.
     */
    private val formatIds: Map<SaveFormat, Int> = mapOf(
        SaveFormat.Csv to R.id.main_menu_save_type_csv,
        SaveFormat.Wav to R.id.main_menu_save_type_wav
    )
    private val formatGroup: RadioGroup
    private var confirmPending = false
    override val view: View get() = root

    /**
     * Null when the context is not a MainActivity. Every use is a safe call, so locking and
     * unlocking are then skipped.
     */
    private val findUserSetVM: UiCallback?
        get() {
            return (context as? MainActivity)?.userSetListener
        }

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.main_menu_save, root)
        channelSelect = view.findViewById(R.id.save_channel_rg)
        nameTv = view.findViewById(R.id.save_name_text)
        formatGroup = view.findViewById(R.id.main_menu_save_type)
        // Checked before the listener is attached at the end of init, so this default does not run
        // onFormatChanged.
        formatGroup.check(R.id.main_menu_save_type_wav)
        channelSelect.setOnCheckedChangeListener(object :
            AbstractChannelSelectView.OnChannelSelectedListener {
            override fun onChannelSelected(channelType: ChannelType) {
                // The channel is validated first, then its ordinal is stored as the save index
                // that refreshChannels later restores.
                viewModel.validateChannelOrNull(channelType)
                viewModel.setSaveIndex(channelType.ordinal)
            }
        })
        view.findViewById<Button>(R.id.save_file_save).setOnClickListener { v -> onSaveClick(v) }
        nameTv.setOnClickListener { v -> onNameClick(v) }
        formatGroup.setOnCheckedChangeListener { group, checkedId ->
            onFormatChanged(
                group,
                checkedId
            )
        }
        view.findViewById<Button>(R.id.save_ref_1).setOnClickListener { v -> onRef1Click(v) }
        view.findViewById<Button>(R.id.save_ref_2).setOnClickListener { v -> onRef2Click(v) }
        view.findViewById<Button>(R.id.save_ref_3).setOnClickListener { v -> onRef3Click(v) }
        view.findViewById<Button>(R.id.save_ref_4).setOnClickListener { v -> onRef4Click(v) }
    }

    override fun setActive(active: Boolean) {
        if(active){
            refreshChannels()
            // The name is regenerated on every activation, replacing any text typed earlier. If
            // checking the stored format changes the radio selection, onFormatChanged fires and
            // rebuilds the name again.
            nameTv.setText(viewModel.buildFileName(viewModel.saveFormat))
            formatIds[viewModel.saveFormat]?.let { formatGroup.check(it) }
        }
    }

    /**
     * Maps result codes to messages with flag substituted: 0 success, 1 name already exists, 2
     * failure, and any other code shows no toast. For example, code 1 with flag "a.csv" gives
     * msgSaveNameExisted filled with "a.csv". The display is posted to root because the callback
     * may arrive off the main thread, but refreshUi on success runs on the calling thread.
     */
    private val resultCallback: (Int, String) -> Unit =
        { errorCode: Int, flag: String ->
            val message = when (errorCode) {
                0 -> {
                    String.format(context.resources.getString(R.string.msgSaveFileSuccess), flag)
                }
                1 -> {
                    String.format(context.resources.getString(R.string.msgSaveNameExisted), flag)
                }
                2 -> {
                    String.format(context.resources.getString(R.string.msgSaveFileFailed), flag)
                }
                else -> {
                    null
                }
            }
            root.post {
                showSaveResult(message)
            }

            if(errorCode == 0){
                findUserSetVM?.refreshUi()
            }
        }

    /**
     * pos is the reference slot, 0 to 3, from the four ref buttons.
     */
    private fun saveToReference(pos: Int) {
        if (viewModel.isDemoMode) {
            Toast.makeText(context, R.string.msgDemoModeSaveFail, Toast.LENGTH_SHORT).show()
            return
        }
        if (!viewModel.isSaveAllowed) {
            Toast.makeText(context, R.string.msgNullModeSaveFail, Toast.LENGTH_SHORT).show()
            return
        }
        if (viewModel.isSaveAllowed) {
            // Locks touch with the Save type, and it stays locked until showSaveResult or
            // showSaveFailed runs.
            findUserSetVM?.setTouchable(false, MainActivity.TouchableType.Save)
        }
        thread {
            // Posting back to root means saveChannelAt itself runs on the main thread, and so
            // does the catch for what it throws.
            root.post {
                // Only exceptions thrown straight out of exportFile land in the catch. Reported
                // failures come back through resultCallback, which also unlocks touch.
                try {
                    viewModel.exportFile(
                        channelSelect.getSelectedType(),
                        pos,
                        resultCallback
                    )
                } catch (e: Exception) {
                    showSaveFailed()
                }
            }
        }
    }

    private fun refreshChannels() {
        val types = viewModel.channelTypes
        channelSelect.setDisplayChannelTypes(types)
        channelSelect.setChannelRgSelect(viewModel.saveIndex)
    }

    /**
     * Runs after every reported result, so the next save starts with a freshly built default name
     * and input is unlocked again.
     */
    private fun showSaveResult(message: String?) {
        message?.let { ToastHelper.createToastWithText(context, it, Toast.LENGTH_SHORT).show() }
        nameTv.setText(viewModel.buildFileName(viewModel.saveFormat))
        findUserSetVM?.setTouchable(true)
    }

    private fun showSaveFailed() {
        ToastHelper.createToast(context, R.string.msgSaveFileFailed, Toast.LENGTH_SHORT).show()
        findUserSetVM?.setTouchable(true)
    }

    private fun onSaveClick(view: View) {
        if (viewModel.isDemoMode) {
            Toast.makeText(context, R.string.msgDemoModeSaveFail, Toast.LENGTH_SHORT).show()
            return
        }
        if (!viewModel.isSaveAllowed) {
            Toast.makeText(context, R.string.msgNullModeSaveFail, Toast.LENGTH_SHORT).show()
            return
        }
        // When confirmPending is set, the view model's save state is cleared and no file is
        // written.
        if (confirmPending) {
            viewModel.clearSaveState()
        } else {
            if (viewModel.isSaveAllowed) {
                findUserSetVM?.setTouchable(false, MainActivity.TouchableType.Save)
            }
            // saveChannelFile runs on a worker thread, so the failure display is posted back to
            // root, and normal results arrive through resultCallback.
            thread {
                try {
                    viewModel.saveChannelFile(
                        channelSelect.getSelectedType(),
                        nameTv.text.toString(),
                        resultCallback
                    )
                } catch (e: Exception) {
                    root.post { showSaveFailed() }
                }
            }
        }
    }

    private fun onNameClick(view: View) {
        // Opens the custom text keyboard prefilled with the current name, and the entered value
        // replaces the name text.
        mainVM.dialogEvents.onNext(
            DisplayEvent.CustomKeyboardEvent(
                CustomKeyboardConfig(
                    CustomKeyboardModel.Text, nameTv.text.toString(), 10,
                    object : TextInputCallback {
                        override fun onInput(value: String) {
                            nameTv.setText(value)
                        }
                    }
                ),
                true
            )
        )
    }

    /**
     * An unrecognized id leaves the format unchanged, but the name is still rebuilt from the
     * current format.
     */
    private fun onFormatChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_save_type_csv -> viewModel.setSaveFormat(SaveFormat.Csv)
            R.id.main_menu_save_type_wav -> viewModel.setSaveFormat(SaveFormat.Wav)
            else -> {}
        }
        nameTv.setText(viewModel.buildFileName(viewModel.saveFormat))
    }

    /**
     * Ref buttons 1 to 4 map to reference slots 0 to 3.
     */
    private fun onRef1Click(view: View) {
        saveToReference(0)
    }

    private fun onRef2Click(view: View) {
        saveToReference(1)
    }

    private fun onRef3Click(view: View) {
        saveToReference(2)
    }

    private fun onRef4Click(view: View) {
        saveToReference(3)
    }

    /**
     * Watches touches before children see them. A press outside the name field clears its focus
     * and hides the soft keyboard, and the super result is returned so the touch is not taken from
     * the children.
     */
    inner class KeyboardHideLayout(context: Context) : FrameLayout(context) {
        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen-absolute, so they are compared with the field's
                // screen bounds rather than its local bounds.
                if (!nameTv.getScreenBounds().contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    nameTv.clearFocus()
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        root.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
            return super.onInterceptTouchEvent(ev)
        }
    }
}
