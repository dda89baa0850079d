/*
 * A view implements this so view-model logic can set touch state, switch displayed menu content,
 * show progress and prompts, and refresh the screen.
 */
package com.brinodex.vds.launch.userset.vm

import com.brinodex.vds.launch.MainActivity

interface UiCallback {
    /**
     * 设置界面可触摸状态
     */
    fun setTouchable(enable: Boolean, type:MainActivity.TouchableType = MainActivity.TouchableType.Other)

    /**
     * 切换页面资源显示
     *
     * @param url
     * @param type 显示状态(开启关闭暂停)
     */
    fun switchMenu(url: String, type: SwitchMenuType)
    fun showProgress(progress: Int)

    fun refreshUi()


    /**
     * code defaults to null when only the flag is passed.
     */
    fun showPrompt(b: Boolean, code: Int? = null)
}
