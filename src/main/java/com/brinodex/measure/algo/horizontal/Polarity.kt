/*
 * Edge direction given to TrendWidth: Positive for rising, Negative for falling, or Unknown.
 */
package com.brinodex.measure.algo.horizontal

enum class Polarity { Positive, Negative, Unknown }
