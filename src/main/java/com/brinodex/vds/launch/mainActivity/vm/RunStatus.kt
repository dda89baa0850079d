/*
 * Lists three run states; Wait, declared first, has ordinal zero.
 */
package com.brinodex.vds.launch.mainActivity.vm

enum class RunStatus {
    Wait,

    /**
     * 停止
     */
    Stop,

    /**
     * 运行中
     */
    Run
}
