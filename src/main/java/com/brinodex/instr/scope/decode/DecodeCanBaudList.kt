/*
 * Pairs each CAN decode baud rate in bits per second with its display label, ascending from 50000
 * to 1000000.
 */
package com.brinodex.instr.scope.decode

enum class DecodeCanBaudList(val value: Long, val str: String) {
    B50000(50000, "50kb/s"),
    B62500(62500, "62.5kb/s"),
    B83300(83300, "83.3kb/s"),
    B100000(100000, "100kb/s"),
    B125000(125000, "125kb/s"),
    B250000(250000, "250kb/s"),
    B500000(500000, "500kb/s"),
    B800000(800000, "800kb/s"),
    B1000000(1000000, "1Mb/s"),
}
