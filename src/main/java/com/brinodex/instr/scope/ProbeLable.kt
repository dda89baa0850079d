/*
 * Fixed probe attenuation choices, each pairing a display label with a ProbeConfig of the matching
 * ratio and type Custom. Each config also carries an index code: 0x0F for 1X, then 0x12 through
 * 0x1B consecutively for 10X to 10kX.
 */
package com.brinodex.instr.scope

/**
 * Both properties are var on singleton constants, so reassigning one changes that entry for every
 * user.
 */
enum class ProbeLable(var str: String, var config: ProbeConfig) {
    X1("1X", ProbeConfig(1.0, type = ProbeType.Custom, index = 0x0F)),
    X10("10X", ProbeConfig(10.0, type = ProbeType.Custom, index = 0x12)),
    X20("20X", ProbeConfig(20.0, type = ProbeType.Custom, index = 0x13)),
    X50("50X", ProbeConfig(50.0, type = ProbeType.Custom, index = 0x14)),
    X100("100X", ProbeConfig(100.0, type = ProbeType.Custom, index = 0x15)),
    X200("200X", ProbeConfig(200.0, type = ProbeType.Custom, index = 0x16)),
    X500("500X", ProbeConfig(500.0, type = ProbeType.Custom, index = 0x17)),
    X1k("1kX", ProbeConfig(1000.0, type = ProbeType.Custom, index = 0x18)),
    X2k("2kX", ProbeConfig(2000.0, type = ProbeType.Custom, index = 0x19)),
    X5k("5kX", ProbeConfig(5000.0, type = ProbeType.Custom, index = 0x1A)),
    X10k("10kX", ProbeConfig(10000.0, type = ProbeType.Custom, index = 0x1B)),
}
