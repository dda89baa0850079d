package com.brinodex.vds.launch.waveformscope.painter

/**
 * @param startX x坐标开始点
 * @param startY y坐标开始点
 * @param width Grid区域宽度
 * @param height Grid区域高度
 * @param horizontalGridNum Grid横向数量
 * @param verticalGridNum Grid竖向数量
 * @param gridLineColor Grid线颜色
 * @param scaleMarkColor 刻度点颜色
 * @param gridConfig Grid设置
 * @param scaleMarkConfig 刻度点设置
 */
data class BackgroundDrawConfig(
    val startX: Int = 0,
    val startY: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val horizontalGridNum: Int = 0,
    val verticalGridNum: Int = 0,
    val gridLineColor: Int = 0xff222222.toInt(),
    val scaleMarkColor: Int = 0xff8f8f8f.toInt(),
    val gridConfig: GridConfig = GridConfig(),
    val scaleMarkConfig: ScaleMarkConfig = ScaleMarkConfig()
)
