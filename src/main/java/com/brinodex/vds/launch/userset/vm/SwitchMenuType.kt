/*
 * The states UiCallback.switchMenu accepts for its type argument.
 */
package com.brinodex.vds.launch.userset.vm

enum class SwitchMenuType {
    Start,
    Pause,
    End,
    Seek
}
