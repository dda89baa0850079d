package com.brinodex.vds.launch.waveformscope.painter

/**
 * Waveform 网格配置信息
 */
data class GridConfig(
    val hasGrid: Boolean = true,
    val horizontalGridSolid: Boolean = false,
    val verticalGridSolid: Boolean = false,
    val hasHorizontalSubGridPoint: Boolean = true,
    val hasVerticalSubGridPoint: Boolean = true,
)
