package com.brinodex.vds.launch.trigger.model

/**
 * Three modes; ordinals follow declaration order, with Trigger as 0.
 */
enum class TriggerLevelMode{
    Trigger,
    DecodeS1,
    DecodeS2
}
