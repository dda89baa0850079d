/*
 * Sealed root for measurement items, so a when over its subclasses can be exhaustive.
 */
package com.brinodex.measure

sealed class MeasureItem()
