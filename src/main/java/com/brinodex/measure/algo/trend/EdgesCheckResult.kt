/*
 * Index where walkPhases stopped, plus the edge index or -1.
 */
package com.brinodex.measure.algo.trend

data class EdgesCheckResult(val position: Int, val edgePos: Int)
