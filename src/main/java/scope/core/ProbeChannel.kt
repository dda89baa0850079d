package scope.core

import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ProbeType
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.UnitType

interface ProbeChannel {
    val channelIndex: Int
    val probeIndex: Int
    val scopeSettings: ScopeOption
    val isProbeEnabled: Boolean
    val unit: UnitType
    val normalSetting: ProbeConfig
    val altSetting: ProbeConfig

    /**
     * Custom probes carry their own value; other probes look it up in the scope's probe list.
     */
    val displayValue: Double get() {
        // Unit A reads altSetting; every other unit reads normalSetting.
        val p = if (unit == UnitType.A) altSetting else normalSetting
        // Only Custom probes skip the scope's list; every other type indexes into it.
        return if (p.type == ProbeType.Custom) {
            p.value
        } else {
            scopeSettings.probes[p.index]
        }
    }
    val range: Int
}
