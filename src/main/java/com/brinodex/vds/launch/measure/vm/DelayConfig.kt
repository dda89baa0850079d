/*
 * Pairs an edge order with a polarity; TimeDelayState maps each pair to an edge type.
 */
package com.brinodex.vds.launch.measure.vm

import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity

data class DelayConfig(val order: Order, val edge: Polarity)
