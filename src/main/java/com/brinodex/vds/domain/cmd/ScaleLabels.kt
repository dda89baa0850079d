/*
 * Fixed display labels for volt and time scale steps, ordered from smallest to largest. A step
 * index selects its label directly, as ScopeValueConverter does when it formats a gear.
 */
package com.brinodex.vds.domain.cmd

// ┌───────────────────────────────────────────────┐
// │       伏特档位标签                             │
// └───────────────────────────────────────────────┘
// ┌───────────────────────────────────────────────┐
// │       时间档位标签                             │
// └───────────────────────────────────────────────┘
object ScaleLabels {
    /**
     * Eleven steps in a 1-2-5 sequence, with index 0 at 5mV and index 10 at 10.0V.
     */
    val voltScaleLabels: List<String> = listOf(
            "5mV", "10mV", "20mV", "50mV", "100mV", "200mV", "500mV", "1.00V", "2.00V", "5.00V", "10.0V"
        )

    /**
     * Thirty-seven steps, with index 0 at 1.0ns and index 36 at 1000s. Each decade steps 1-2-5,
     * except the last step, which goes from 500s to 1000s.
     */
    val timeScaleLabels: List<String> = listOf(
            "1.0ns",
            "2.0ns",
            "5.0ns",
            "10ns",
            "20ns",
            "50ns",
            "100ns",
            "200ns",
            "500ns",
            "1.0us",
            "2.0us",
            "5.0us",
            "10us",
            "20us",
            "50us",
            "100us",
            "200us",
            "500us",
            "1.0ms",
            "2.0ms",
            "5.0ms",
            "10ms",
            "20ms",
            "50ms",
            "100ms",
            "200ms",
            "500ms",
            "1.0s",
            "2.0s",
            "5.0s",
            "10s",
            "20s",
            "50s",
            "100s",
            "200s",
            "500s",
            "1000s"
        )
}
