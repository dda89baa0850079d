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
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.userset.vm.ScopeSetupViewModel as DirectVM
import com.brinodex.vds.launch.userset.vm.UiCallback
import kotlin.concurrent.thread

/**
 * 恢复出厂设置页面, 包括一个按钮: 点击进行恢复出厂设置
 */
class FactoryResetPage(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner
) : MainMenuTab() {

    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    /**
     * This forces the lazy provider at construction.
     */
    private val directViewModel: DirectVM =
        viewModelProvider.get(DirectVM::class.java)

    /**
     * The layout is inflated into this FrameLayout, and the page's view is always this container.
     */
    private val container = FrameLayout(context)

    init {
        // 使用 selfAdjust 的布局

        LayoutInflater.from(context)
            .inflate(R.layout.main_menu_factory_or_self_adjust, container).run {
                findViewById<TextView>(R.id.tv_prompt).setText(R.string.main_menu_userset_factoryset_text)
                findViewById<Button>(R.id.btn_do_adjust)
                    .setOnClickListener(::onDirectAdjustClick)
            }
    }

    override val view: View get() = container

    private fun findViewModel(): UiCallback? {
        return (context as? MainActivity)?.userSetListener
    }

    private fun onDirectAdjustClick(btn: View) {
        // 冲刷ui
        // 需要设置视图不可点击
        findViewModel()?.refreshUi()
        // Touch is re-enabled by whichever comes first, the setup callback or the 8 s timer. The
        // later one calls setTouchable(true) again.
        findViewModel()?.setTouchable(false)
        directViewModel.runFactorySetup {
            // 需要恢复成可点击
            findViewModel()?.setTouchable(true)
        }
        // The sleep runs on a background thread so the UI thread is not blocked, but
        // setTouchable(true) is then called from that thread.
        thread {
            // 等待8s
            Thread.sleep(8000)
            // 需要恢复成可点击
            findViewModel()?.setTouchable(true)
        }
    }


}
