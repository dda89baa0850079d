/*
 * Holds the scope's display, acquisition and scale settings in one data class. Its constructor
 * defaults come from private lists in the companion. Derived sizes are computed from other
 * settings, some as constructor defaults and some as body properties. The companion builds a
 * shared defaultOption, and the two lookup methods map a time or voltage value back to its
 * position in the chosen scale list.
 */
package com.brinodex.instr.scope

/**
 * Defaults that read earlier parameters use the values actually passed. With the defaults,
 * screenHalfWavePix is 1000 / 2 = 500, halfVerticalAdc is 6400 × 5 = 32000 and
 * halfMaxVerticalScreen is 500 / 2 = 250. A value passed explicitly is kept as given.
 */
data class ScopeOption(
    var channelSize: Int = 4,
    val voltGearScales: List<VoltagePerGrid> = defaultVoltGearScales,
    /** 表示深存储长度 */
    val deepLens: List<DeepLen> = defaultDeepLens,
    val timebaseScales: List<TimePerGrid> = defaultTimebaseScales,
    val probes: List<Double> = getTimebaseSteps(),
    val bandWidthLimits: List<String> = listOf("20M", "All"),
    /** 插值算法中最大可用的入参 N */
    val zip2N: Int = 2,
    /** 插值算法中最大可用的插值率 */
    val interpolationRateMax: Int = 100,
    val horizontalGrids: Int = 10,
    val screenHeight: Int = 500,
    val screenAllWavePix: Int = 1000,
    val screenHalfWavePix: Int = screenAllWavePix / 2,
    val wavePixOutOfScreen: Int = 0,
    /** 垂直方向上每格像素数量 */
    val verticalPixelPerGrid: Int = 50,
    /** 水平方向上每格像素数量 */
    val horizontalPixelPerGrid: Int = 100,
    /** 屏幕垂直方向上每格的ADC数量 */
    val verticalAdcPerDiv: Int = 6400,
    /** 屏幕垂直方向上的ADC的一半 */
    val halfVerticalAdc: Int = verticalAdcPerDiv * 5,
    /** 1个像素点的ADC值 */
    val AdcPerPixel: Int = 128,
    /**
     * 插着的数据的预留点数
     * 插着的时候在屏幕帧的左侧预留规定的若干点数用于计算
     */
    val preTrigPix: Int = 50 * 1000 * 1000,
    /** 进行扫描启动的频基 */
    val scanStartTimebase: TimeScale = TimeScale.T200ms,
    val scanStartScaleIndex: Int = 25,
    val halfMaxVerticalScreen: Int = screenHeight / 2,
    /** 外部触发的每像素的伏特值 */
    val extTrigVolPerPixel: Long = 8 * 1000 * 1000 * 1000L,
    /** 外部触发 5 倍每像素的伏特值 */
    val ext5TrigVolPerPixel: Long = 40 * 1000 * 1000 * 1000L,
    val hardFrequency: Long = 120 * 1000 * 1000 * 1000L * 1000L,
    /** 带宽 */
    val bandwidth: Long = 100 * 1000 * 1000,
    /** 测量频率的最大值 */
    val measureFreqMax: Long = 120 * 1000 * 1000,
    /** 16位-14位分辨率的配置 */
    val support14Bit: Boolean = true,
) {

    /**
     * Set at construction from the grid settings: 10 grids × 100 pixels gives 1000. Because copy()
     * runs the constructor again, a copy made with other grid values gets a matching width.
     */
    val screenWidthPixels = horizontalGrids * horizontalPixelPerGrid
    private val screenWidthCopy = screenWidthPixels
    /**
     * Half the screen width, 500 with the defaults. It needs screenWidthPixels to be initialized
     * above it.
     */
    val screenAllPreWavePix: Int = screenWidthCopy / 2
    /** 最大时间范围 */
    val maxTimeRangePs: Long = 10000000000L
    val extPixelStep: Long = 100L
    val minStepPs: Long = 100L
    val maxStepPs: Long = 10000000000L
    val refreshInterval: Long = 30L
    val adcFullScale: Long = 625000L
    val memoryDepth: Long = 2400L
    val extTrigThreshold: Long = 5000000L
    val minDivisionPs: Long = 10000L
    val modelCode: String = "3F"
    val maxTimebasePs: Long = 1000 * 1000 * 1000 * 1000L
    val minTimebasePs: Long = 1L

    companion object {
        /**
         * 37 picosecond values in 1-2-5 steps, from 1000 up to 10^15. Index 25 holds 2 × 10^11 ps,
         * which is 200 ms, matching the default scanStartScaleIndex.
         */
        private var defaultTimebaseScales: List<TimePerGrid> =
             listOf(
                TimePerGrid(1000L), TimePerGrid(2000L), TimePerGrid(5000L),
                TimePerGrid(10000L), TimePerGrid(20000L), TimePerGrid(50000L), TimePerGrid(100000L),
                TimePerGrid(200000L), TimePerGrid(500000L), TimePerGrid(1000000L), TimePerGrid(2000000L),
                TimePerGrid(5000000L), TimePerGrid(10000000L), TimePerGrid(20000000L), TimePerGrid(50000000L),
                TimePerGrid(100000000L), TimePerGrid(200000000L), TimePerGrid(500000000L), TimePerGrid(1000000000L),
                TimePerGrid(2000000000L), TimePerGrid(5000000000L), TimePerGrid(10000000000L), TimePerGrid(20000000000L),
                TimePerGrid(50000000000L), TimePerGrid(100000000000L), TimePerGrid(200000000000L), TimePerGrid(500000000000L),
                TimePerGrid(1000000000000L), TimePerGrid(2000000000000L), TimePerGrid(5000000000000L), TimePerGrid(10000000000000L),
                TimePerGrid(20000000000000L), TimePerGrid(50000000000000L), TimePerGrid(100000000000000L),
                TimePerGrid(200000000000000L), TimePerGrid(500000000000000L), TimePerGrid(1000000000000000L),
                )

        private val defaultDeepLens: List<DeepLen> = listOf(
            DeepLen.L10K,
            DeepLen.L100K,
            DeepLen.L1M,
            DeepLen.L10M
        )

        private var defaultVoltGearScales: List<VoltagePerGrid> = listOf(
            buildVoltGearScale(5 * 1000),
            buildVoltGearScale(10 * 1000),
            buildVoltGearScale(20 * 1000),
            buildVoltGearScale(50 * 1000),
            buildVoltGearScale(100 * 1000),
            buildVoltGearScale(200 * 1000),
            buildVoltGearScale(500 * 1000),
            buildVoltGearScale(1000 * 1000),
            buildVoltGearScale(2000 * 1000),
            buildVoltGearScale(5000 * 1000),
            buildVoltGearScale(10000 * 1000),
        )

        /**
         * In float math, steps below 500000 µV use 2.5 × 10^6 / step and all other steps use 1.2 ×
         * 10^8 / step. So 5000 gives 500, 500000 gives 240 and 1000000 gives 120.
         */
        private fun buildVoltGearScale(volt_uv: Long): VoltagePerGrid {
            val halfMaxOffset =
                if(volt_uv < 500 * 1000)  2500f * 1000f / volt_uv
                else 20000f * 6000f / volt_uv

            return VoltagePerGrid(volt_uv, halfMaxOffset)
        }

        /**
         * Built while the companion initializes, so the three default lists must stay declared
         * above it. If they were moved below, they would not yet be set when the constructor reads
         * them.
         */
        val defaultOption: ScopeOption = createDefault()

        fun createDefault(): ScopeOption = ScopeOption()
    }

    /**
     * Looks for an exact picosecond match and returns -1 when the value is absent, so callers must
     * check the result before indexing.
     */
    fun indexOfTimebaseScale(valuePs: Long): Int {
        return timebaseScales.indexOfFirst { it.valuePs ==  valuePs}
    }

    /**
     * Compares the millivolt value truncated to Long, so 5000 µV (5.0 mV) matches 5. A fractional
     * step matches only its integer part, and -1 means no match.
     */
    fun indexOfVoltGearScale(voltMv: Long): Int {
        return voltGearScales.indexOfFirst{ it.valueMv.toLong() ==  voltMv}
    }
}
