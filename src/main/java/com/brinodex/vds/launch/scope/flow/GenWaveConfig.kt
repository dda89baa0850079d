/*
 * Scale indices and horizontal offset used to set up the simulated scope.
 */
package com.brinodex.vds.launch.scope.flow

data class GenWaveConfig(
    val voltScaleIndex: Int,//yScale
    val timeScaleIndex: Int,//xScale
    val horOffset: Int
)
