/*
 * Math drawing settings, disabled at point 0 by default.
 */
package com.brinodex.vds.launch.waveformscope.painter

data class WidgetDrawMathConfig(
    private val enable:Boolean = false,
    private val point:Int = 0,
)
