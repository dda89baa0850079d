/*
 * Bundles a pooled int buffer with the ChannelScale that describes it.
 */
package com.brinodex.plugin.math

import app.buffer.PooledIntArray

data class MathComputeResult(val data: PooledIntArray, val context: ChannelScale)
