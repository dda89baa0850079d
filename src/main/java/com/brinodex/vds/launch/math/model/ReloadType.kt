/*
 * Names which part a ReloadEvent asks subscribers to reload.
 */
package com.brinodex.vds.launch.math.model

enum class ReloadType {
    MATH, FFT, OTHER, ALL
}
