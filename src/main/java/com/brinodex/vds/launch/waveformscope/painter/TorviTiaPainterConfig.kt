package com.brinodex.vds.launch.waveformscope.painter

/**
 * 相位刻度绘制配置（xy模式时才显示）
 *
 * @property display 刻度是否显示
 * @property isPress 选中的是起点吗
 * @property cylinder 柱面数
 * @property angle 角度
 * @property firstLineLocal 起点坐标线的x
 * @property lastLineLocal 结束坐标线的x
 */
data class TorviTiaPainterConfig(private val display: Boolean = true,
        val isPress: Boolean = false,
        val cylinder: Int = 4,
        val angle: Int = 360,
        val firstLineLocal: Int = 50,
        val lastLineLocal: Int = 200)
