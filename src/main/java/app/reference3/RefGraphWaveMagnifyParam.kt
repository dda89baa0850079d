package app.reference3

/**
 * 参考波形的放大参数
 */
data class RefGraphWaveMagnifyParam(
        val scaleY: Float,
        val scaleX: Float,
        val scalePointY: Float,
        val scalePointX: Float,
        val distanceY: Float,
        val distanceX: Float
)
