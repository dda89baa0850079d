/*
 * Measurement source kinds: NormalChannel, Math or Ref.
 */
package com.brinodex.plugin.measure

enum class MeasureSourceType { NormalChannel, Math, Ref }
