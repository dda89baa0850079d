package com.brinodex.vds.launch.waveformscope.painter

/**
 * 标尺线
 */
data class ScaleMarkConfig(val hasScaleMark: Boolean = true,
        val hasHorScaleMark: Boolean = true,
        val hasVerScaleMark: Boolean = true,
        val hasHorizontalScaleSubMark: Boolean = true,
        val hasVerticalScaleSubMark: Boolean = true)
