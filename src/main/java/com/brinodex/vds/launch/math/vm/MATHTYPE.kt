/*
 * Names the two modes the math panel switches between, arithmetic and FFT.
 */
package com.brinodex.vds.launch.math.vm

enum class MATHTYPE {
    MATH,
    FFT
}
