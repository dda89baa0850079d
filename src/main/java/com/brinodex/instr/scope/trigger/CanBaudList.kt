/*
 * CAN trigger baud rates in descending order, from 1000000 down to 10000 bits per second, each
 * with its kbps label.
 */
package com.brinodex.instr.scope.trigger

enum class CanBaudList(val value: Long, val str: String) {
    B1000000(1000000L, "1Mbps"),
    B800000(800000L, "800kbps"),
    B500000(500000L, "500kbps"),
    /**
     * An unsuffixed literal still becomes a Long here because the parameter type is Long.
     */
    B400000((400000), "400kbps"),
    B250000(250000L, "250kbps"),
    B153000(153000L, "153kbps"),
    B125000(125000L, "125kbps"),
    B100000(100000L, "100kbps"),
    B92238(92238, "92.238kbps"),
    B83300(83300, "83.3kbps"),
    B68266(68266, "68.266kbps"),
    B62500(62500L, "62.5kbps"),
    B50000(50000L, "50kbps"),
    B33300(33300, "33.3kbps"),
    B31250(31250L, "31.25kbps"),
    B25000(25000L, "25kbps"),
    B20000(20000L, "20kbps"),
    B10000(10000L, "10kbps");
}
