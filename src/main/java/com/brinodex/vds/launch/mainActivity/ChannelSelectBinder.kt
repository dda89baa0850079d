/*
 * Binds a channel selector view both ways to ChannelScaleViewModel. The view model's channel list
 * and selected channel drive what the view shows and checks, and a user's pick is written back to
 * selectedChannel. hide and show toggle the view and report the connection state to RuntimeConfig,
 * and an empty channel list hides the view automatically.
 */
package com.brinodex.vds.launch.mainActivity

import android.view.View
import app.ui.observeObject
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.widget.ChannelSelectView2
import com.brinodex.widget.AbstractChannelSelectView

class ChannelSelectBinder(
    private val selectView: ChannelSelectView2,
    private val mainViewModel: ChannelScaleViewModel
) {
    init {
        mainViewModel.channelList.observeObject {
            // The list is still passed to the view after hiding. A later non-empty list does not
            // call show, so the view stays hidden until a caller shows it.
            if (it.isEmpty()) {
                hide()
            }
            selectView.setDisplayChannelTypes(it)
        }
        mainViewModel.selectedChannel.observeObject {
            selectView.setChecked(it)
        }
        val type = mainViewModel.selectedChannel.get() ?: ChannelType.CH1
        selectView.setChecked(type)
        selectView.setOnCheckedChangeListener(object : AbstractChannelSelectView.OnChannelSelectedListener {
            override fun onChannelSelected(type: ChannelType) {
                // Skips the write when the choice is unchanged, so the selectedChannel observer
                // does not push the same check back into the view.
                if (type != mainViewModel.selectedChannel.get()) {
                    mainViewModel.selectedChannel.set(type)
                }
            }
        })
    }

    fun hide() {
        if (selectView.visibility == View.GONE) {
            return
        }
        selectView.visibility = View.GONE
        //触发可见性改变时得一些动作
        syncWithVisibility(false)
    }

    fun show() {
        if (selectView.visibility == View.VISIBLE) {
            return
        }
        selectView.visibility = View.VISIBLE
        syncWithVisibility(true)
    }

    private fun syncWithVisibility(visible: Boolean) {
        if (visible) {
            //自动恢复编辑上一次的
            val channelList =  mainViewModel.channelList.get() ?: emptyList()
            selectView.setDisplayChannelTypes(channelList)
            val type = mainViewModel.selectedChannel.get() ?: ChannelType.CH1
            selectView.setChecked(type)

            RuntimeConfig.setConnected(true)
        } else {
            RuntimeConfig.setConnected(false)
        }
    }


}
