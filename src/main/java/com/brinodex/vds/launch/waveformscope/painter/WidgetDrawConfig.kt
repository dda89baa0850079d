/*
 * Groups the channel, trigger and math drawing settings; every field has a default, so
 * WidgetDrawConfig() starts with no channels.
 */
package com.brinodex.vds.launch.waveformscope.painter

data class WidgetDrawConfig(
        var channelWidgets:List<WidgetDrawChannelConfig> = listOf(),
        var triggerWidgetConfig:TriggerWidgetConfig = TriggerWidgetConfig(),
        var triggerDrawConfig:WidgetDrawTriggerConfig = WidgetDrawTriggerConfig(),
        var math:WidgetDrawMathConfig = WidgetDrawMathConfig(),
)
