/*
 * Immutable settings for drawing a trigger marker and a trigger line; every field has a default,
 * and both display flags start false.
 */
package com.brinodex.vds.launch.waveformscope.painter

import com.brinodex.vds.launch.trigger.model.TriggerLevelMode

data class WidgetDrawTriggerConfig(
    val markEnable: Boolean = false,
    val mode: TriggerLevelMode = TriggerLevelMode.Trigger,
    val triggerSource: Int = 0,//触发通道
    val markPoint: Int = 0,//触发线位置
    val levelText: String = "",//触发电压level

    val triggerLineDisplay: Boolean = false,//触发线是否显示
    val triggerLinePoint: Int = 0,//触发线位置
)
