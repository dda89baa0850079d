/*
 * tick reads the system clock in milliseconds and returns nothing.
 */
package com.brinodex.util

internal class Ticker {
    fun tick(index:Long){
        System.currentTimeMillis()
    }
}
