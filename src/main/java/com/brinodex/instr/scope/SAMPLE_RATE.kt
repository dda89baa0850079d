/*
 * Discrete sample rates in samples per second with display labels, ordered from 1 GSa/s down to
 * 0.05 Sa/s, so the ordinal rises as the rate falls. Entry names are padded with underscores to
 * equal length and use an underscore for a decimal point; for example, S62_5M is 62.5 MSa/s.
 */
package com.brinodex.instr.scope

enum class SAMPLE_RATE(val value: Double, val str: String) {
    S1G__(1_000_000_000.0, "1GSa/s"),
    S500M(500_000_000.0, "500MSa/s"),
    S250M(250_000_000.0, "250MSa/s"),
    S125M(125_000_000.0, "125MSa/s"),
    S100M(100_000_000.0, "100MSa/s"),
    S62_5M(62_500_000.0, "62.5MSa/s"),
    S50M_(50_000_000.0, "50MSa/s"),
    S25M_(25_000_000.0, "25MSa/s"),
    S12_5M(12_500_000.0, "12.5MSa/s"),
    S10M_(10_000_000.0, "10MSa/s"),
    S5M__(5_000_000.0, "5MSa/s"),
    S2_5M(2_500_000.0, "2.5MSa/s"),
    S1M__(1_000_000.0, "1MSa/s"),
    S500K(500_000.0, "500kSa/s"),
    S250K(250_000.0, "250kSa/s"),
    S100K(100_000.0, "100kSa/s"),
    S50K_(50_000.0, "50kSa/s"),
    S25K_(25_000.0, "25kSa/s"),
    S10K_(10_000.0, "10kSa/s"),
    S5K__(5_000.0, "5kSa/s"),
    S2_5K(2_500.0, "2.5kSa/s"),
    S1K__(1_000.0, "1kSa/s"),
    S500_(500.0, "500Sa/s"),
    S250_(250.0, "250Sa/s"),
    S100_(100.0, "100Sa/s"),
    S50__(50.0, "50Sa/s"),
    S25__(25.0, "25Sa/s"),
    S10__(10.0, "10Sa/s"),
    S5___(5.0, "5Sa/s"),
    S2_5_(2.5, "2.5Sa/s"),
    S1___(1.0, "1Sa/s"),
    S0_5_(0.5, "0.5Sa/s"),
    S0_25(0.25, "0.25Sa/s"),
    S0_1_(0.1, "0.1Sa/s"),
    S0_05(0.05, "0.05Sa/s"),
    /**
     * Sentinel with rate 0.0 and label error, placed last; dividing by its value would yield
     * infinity.
     */
    S____(0.0, "error"),
}
