/*
 * Builds the About tab of the main menu: it inflates its own layout, fills four labels from
 * FirmwareUpdateViewModel each time the tab becomes active, and wires buttons for online upgrade,
 * local-package upgrade, resetScopeSession and stopAcquire. Both upgrade paths give the view model
 * a ScopeEvent callback and relay its events to the UiCallback taken from MainActivity, which
 * locks touch, shows a prompt and progress, then unlocks. Five clicks on the model label reveal
 * three hidden service buttons, and setActive(true) hides them again. Text typed into the input
 * field is sent to the active device as a command on Enter.
 */
package com.brinodex.vds.launch.userset

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.showToast
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.scope.DeviceHostLog
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.vm.FirmwareUpdateViewModel
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.ToastHelper
import com.jakewharton.rxbinding2.view.RxView
import java.io.File

class AboutPage(

    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val rootView: View

) : MainMenuTab() {

    /**
     * Declared lazy, but the eager userSetViewModel initializer below forces it during
     * construction.
     */
    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    private val userSetViewModel: FirmwareUpdateViewModel = viewModelProvider.get(FirmwareUpdateViewModel::class.java)
    override val view: View
    private val model: TextView
    private val bandWidth: TextView
    private val sn: TextView
    private val version: TextView
    private val back: Button
    private val onlineUpgrade: Button
    private val usbMode: Button
    private val input: TextView
    private val upgrade: Button
    private val testFan: Button
    /**
     * MainActivity's userSetListener, or null when context is not a MainActivity; every lock,
     * prompt and progress call is skipped when it is null.
     */
    private val viewModel: UiCallback?

    // local upgrade package
    private val filePathObj = File(context.getExternalFilesDir(null), "update.zip")

    /**
     * Shared by startUpdate and upgradeFromFile. msgId 0 to 5 picks a toast text and any other id
     * shows nothing, e.g. 3 shows currentlyLatestVersion. The toast is posted to rootView so it
     * appears on the UI thread, while a non-null file starts the transfer at once on whichever
     * thread invoked the callback.
     */
    private val downloadCallback: (Int, File?) -> Unit = { msgId, file ->
        val msgStr: String? = when (msgId) {
            0 -> String.format(context.resources.getString(R.string.versionUpgradeSuccess))
            1 -> String.format(context.resources.getString(R.string.msgNullModeOnlineUpgradeFail))
            2 -> String.format(context.resources.getString(R.string.networkNotConnected))
            3 -> String.format(context.resources.getString(R.string.currentlyLatestVersion))
            4 -> String.format(context.resources.getString(R.string.currentlyOldVersion))
            5 -> String.format(context.resources.getString(R.string.downloadFailed))
            else -> null
        }
        rootView.post {
            msgStr?.let {
                ToastHelper.createToastWithText(context, it, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        if (file != null) {
            upgradeFromFile(file)
        }
    }

    /**
     * Properties are assigned here after inflation, so each findViewById must match an id in
     * main_menu_about_view.
     */
    init {
        view = LayoutInflater.from(context)
            .inflate(R.layout.main_menu_about_view, null)

        model = view.findViewById(R.id.dialog_about_model_value)
        bandWidth = view.findViewById(R.id.dialog_about_band_width_value)
        sn = view.findViewById(R.id.dialog_about_sn_value)
        version = view.findViewById(R.id.dialog_about_version_value)

        back = view.findViewById(R.id.dialog_about_back_btn)
        onlineUpgrade = view.findViewById(R.id.dialog_about_online_btn)
        usbMode = view.findViewById(R.id.dialog_about_usb_mode)
        input = view.findViewById(R.id.btn_input)
        upgrade = view.findViewById(R.id.dialog_about_upgrade)
        testFan = view.findViewById(R.id.dialog_about_test_fan)
        viewModel = findViewModel()

        back.setOnClickListener(::onBackClick)
        onlineUpgrade.setOnClickListener(::onOnlineClick)
        usbMode.setOnClickListener(::onUsbModeClick)
        upgrade.setOnClickListener(::onUpgradeClick)
        testFan.setOnClickListener(::onTestFanClick)

        // every 5 clicks on the model label reveal the hidden service buttons
        RxView.clicks(model)
            .buffer(5)
            .subscribe(::onLogBatchReceived)
        // A null KeyEvent, such as an IME action with no key, is consumed without sending
        // anything.
        input.setOnEditorActionListener { v, acId, ev ->
            if (ev != null) onEditorAction(v, acId, ev) else true
        }
    }

    /**
     * Each activation hides the service buttons again and refreshes the labels; deactivation
     * leaves the view unchanged.
     */
    override fun setActive(active: Boolean) {
        if (active) {
            usbMode.visibility = View.GONE
            upgrade.visibility = View.GONE
            testFan.visibility = View.GONE
            model.text = userSetViewModel.deviceName
            bandWidth.text = userSetViewModel.deviceSerial
            sn.text = userSetViewModel.deviceType
            version.text = userSetViewModel.deviceId
        }
    }

    private fun findViewModel(): UiCallback? {
        return (context as? MainActivity)?.userSetListener
    }

    /**
     * A missing file only shows a toast. Otherwise the view model streams the file with the given
     * command string and reports ScopeEvents: ConfirmMax locks touch and shows the running prompt,
     * Progress updates the bar, and Empty unlocks and shows the success toast; other events are
     * ignored.
     */
    private fun upgradeFromFile(updateFile: File) {
        if (updateFile.exists()) {
            userSetViewModel.startTransfer(updateFile.path, ":UPLoad:COMPlete:ZIP?") {
                when (it) {

                    is ScopeEvent.Empty -> {
                        viewModel?.let { viewModel ->
                            viewModel.setTouchable(true)
                            viewModel.showPrompt(false)

                            // This runs only inside viewModel?.let, so without a UiCallback no
                            // success toast appears.
                            downloadCallback(0, null)
                        }
                    }

                    is ScopeEvent.ConfirmMax -> {
                        viewModel?.let { viewModel ->
                            viewModel.setTouchable(false, MainActivity.TouchableType.Upgrade)
                            viewModel.showPrompt(true, R.string.main_menu_userset_prompt_upgrade_runing)
                            viewModel.refreshUi()
                        }
                    }

                    is ScopeEvent.Progress -> {
                        viewModel?.showProgress(it.progress)
                    }

                    else -> {
                    }
                }
            }
        } else {
            ToastHelper.createToastWithText(
                context,
                context.getString(R.string.common_file_not_exist),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun onBackClick(btn: View) {
        viewModel?.refreshUi()
    }

    /**
     * Handles events the same way as upgradeFromFile but with the download prompt. Result messages
     * and the downloaded file arrive through downloadCallback, which can chain into
     * upgradeFromFile.
     */
    private fun onOnlineClick(btn: View) {
        userSetViewModel.startUpdate(context.getExternalFilesDir(null), downloadCallback) {
            when (it) {
                is ScopeEvent.Empty -> {
                    viewModel?.let { viewModel ->
                        viewModel.setTouchable(true)
                        viewModel.showPrompt(false)
                    }
                }

                is ScopeEvent.ConfirmMax -> {
                    viewModel?.let { viewModel ->
                        viewModel.setTouchable(false, MainActivity.TouchableType.Upgrade)
                        viewModel.showPrompt(true, R.string.onlineUpgradeDownload)
                        viewModel.refreshUi()
                    }
                }

                is ScopeEvent.Progress -> {
                    viewModel?.showProgress(it.progress)
                }

                else -> {
                }
            }
        }
    }

    private fun onUsbModeClick(btn: View) {
        userSetViewModel.resetScopeSession()
    }

    private fun onUpgradeClick(btn: View) {
        upgradeFromFile(this@AboutPage.filePathObj)
    }

    private fun onTestFanClick(btn: View) {

        userSetViewModel.stopAcquire()

    }

    /**
     * buffer(5) delivers a list only on every fifth click, so the list contents are ignored and
     * only the timing matters.
     */
    private fun onLogBatchReceived(logs: List<Any>) {
        usbMode.visibility = View.VISIBLE
        upgrade.visibility = View.VISIBLE
        testFan.visibility = View.VISIBLE
    }

    // on enter, the text after "s " is sent to the device; queries ending in "?" show the reply
    private fun onEditorAction(v: TextView, acId: Int, ev: KeyEvent): Boolean {
        DeviceHostLog.SimpleCommand.logi("key code ${ev.keyCode}")
        // 66 is KeyEvent.KEYCODE_ENTER; other keys are only logged.
        if (ev.keyCode == 66) {
            val text = v.text;
            // Uses the first occurrence anywhere in the text. For "tests a" indexOf is 4 and cmd
            // becomes "a"; text without "s " sends nothing.
            val indexOf = text.indexOf("s ")
            DeviceHostLog.SimpleCommand.logi("indexOf: $indexOf")
            if (indexOf >= 0) {
                val cmd = text.subSequence(indexOf + 2, text.length).toString()
                DeviceHostLog.SimpleCommand.logi("key code cmd: ${cmd}")
                if (cmd.endsWith("?")) {
                    // Nothing is sent when activeDevice2 is null.
                    ScopeManager.activeDevice2?.sendQuery(cmd) {
                        postCommandResult(cmd, it)
                    }
                } else {
                    ScopeManager.activeDevice2?.send(cmd)
                }
            }
        }
        // Always consumes the event, whether or not a command was sent.
        return true
    }

    private fun postCommandResult(cmd: String, string: String) {
        // Posting to input moves the toast onto the UI thread whatever thread delivers the reply,
        // e.g. "X?" with reply "1" shows "X? >> 1".
        input.post { logCommandOutput(cmd, string) }
    }

    private fun logCommandOutput(cmd: String, string: String) {
        showToast(context, "$cmd >> $string")
    }
}
