/*
 * Names the four edge choices a time delay endpoint can use: first or last, rising or falling.
 */
package com.brinodex.vds.launch.measure.vm

enum class MeasureDelayChannelType {
    FirstRise, FirstFall, LastRise, LastFall
}
