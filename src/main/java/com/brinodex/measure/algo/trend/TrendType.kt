/*
 * Phase labels; each detector lists a subset in its walk order.
 */
package com.brinodex.measure.algo.trend

enum class TrendType { Init, Raise, Top, Fall, Base, ReRaise, ReFall }
