/*
 * Tells where a reference waveform comes from: local, temporary or online.
 */
package com.dravezo.reference

/**
 * 参考波形来源
 */
enum class ReferenceSource {
    Local,
    Temp,
    Online
}
