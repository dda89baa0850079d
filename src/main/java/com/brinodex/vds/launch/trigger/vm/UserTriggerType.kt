package com.brinodex.vds.launch.trigger.vm

/**
 * Five trigger kinds; ordinals run 0 to 4 in declaration order.
 */
enum class UserTriggerType {
    Common,
    Edge,
    Pulse ,

    S1Bus,
    S2Bus,

}
