/*
 * A flow lifecycle that also exposes its callback state as flowState.
 */
package com.brinodex.vds.launch.scope.flow

import com.brinodex.instr.scope.ScopeCallback2

/**
 * 负载控制 封装了数据通道
 */
interface ScopeFlow : FlowLifecycle {
    val flowState: ScopeCallback2
}
