/*
 * Contract for a flow: full release through stop, and toggling automatic updates.
 */
package com.brinodex.vds.launch.scope.flow

interface FlowLifecycle {
    fun stop()//flow完全释放
    fun setEnabled(enabled: Boolean)//自动更新
}
