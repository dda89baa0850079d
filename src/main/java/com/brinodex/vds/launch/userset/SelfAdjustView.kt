/*
 * Provides the self-adjust page: a prompt and a button that subscribes to scope events from
 * ScopeSetupViewModel and drives the activity's progress UI from them. A ConfirmMax event locks
 * touch, shows the running prompt and refreshes the UI. Progress events update the progress
 * display, and Empty unlocks touch and hides the prompt.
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
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.userset.vm.ScopeSetupViewModel
import com.brinodex.vds.launch.userset.vm.UiCallback

class SelfAdjustView(private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) : MainMenuTab() {
    private val viewModelProvider by lazy { ViewModelProvider(viewModelStoreOwner) }
    private val directVm = viewModelProvider.get(ScopeSetupViewModel::class.java)

    private val rootLayout = FrameLayout(context)
    override val view: View = LayoutInflater.from(context).inflate(R.layout.main_menu_factory_or_self_adjust, rootLayout)

    init {
        view.findViewById<TextView>(R.id.tv_prompt).setText(R.string.main_menu_userset_self_adjust_text)

        // The handler is resolved once, at construction. When the context is not a MainActivity it
        // is null and every event is ignored.
        val progressUIHandler = getProgressUIHandler()
        view.findViewById<Button>(R.id.btn_do_adjust).setOnClickListener {
            directVm.subscribeEvents {
                if (progressUIHandler != null) {
                    // Events other than these three fall into the empty else branch and change
                    // nothing.
                    when (it) {
                        is ScopeEvent.ConfirmMax -> {
                            // The SelfAdjust touch type is passed only when locking; unlocking on
                            // Empty uses the one-argument form.
                            progressUIHandler.setTouchable(false, MainActivity.TouchableType.SelfAdjust)
                            progressUIHandler.showPrompt(true, R.string.main_menu_userset_prompt_self_adjust_runing)
                            progressUIHandler.refreshUi()
                        }
                        is ScopeEvent.Progress -> {
                            progressUIHandler.showProgress(it.progress)
                        }
                        is ScopeEvent.Empty -> {
                            progressUIHandler.setTouchable(true)
                            progressUIHandler.showPrompt(false)
                        }
                        else -> {
                        }
                    }

                }
            }
        }
    }

    private fun getProgressUIHandler(): UiCallback? {
        val activity = context as? MainActivity ?: return null
        return activity.userSetListener
    }
}
