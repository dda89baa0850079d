package com.brinodex.instr.scope

import app.decode2.DecodeSetup
import scope.core.ScopeDevice as ScopeAcquireOperator
import scope.trigger.TriggerConfig

/**
 * Adds timebase, channel, trigger and acquisition setup to ScopeAcquireOperator. Acquisition is
 * typed as DecodeSetup.
 */
interface ScopeDevice : ScopeAcquireOperator {
    // 水平时间轴控制 (Horizontal Timebase)
    val timebase: HorizontalControl

    // 通道控制 (Channel Configuration)：
    val channelList: ChannelCollection<ChannelControl>

    // 触发配置 (Trigger Configuration)
    val trigger: TriggerConfig

    // 采集模式配置 (Acquisition Mode)
    val acquisition: DecodeSetup
}
