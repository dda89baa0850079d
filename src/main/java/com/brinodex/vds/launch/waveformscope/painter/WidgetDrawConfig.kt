package com.brinodex.vds.launch.waveformscope.painter

/**
 * Every property is mutable and has a default, so an empty instance has no channels.
 */
data class WidgetDrawConfig(
        var channels:List<WidgetDrawChannelConfig> = listOf(),
        var horizontal:TriggerWidgetConfig = TriggerWidgetConfig(),
        var trigger:WidgetDrawTriggerConfig = WidgetDrawTriggerConfig(),
        var math:WidgetDrawMathConfig = WidgetDrawMathConfig(),
)
