/*
 * A flow that does nothing: its state is EMPTY, and stop and setEnabled have no effect.
 */
package com.brinodex.vds.launch.scope.flow

import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.EMPTY

class IdleScopeFlow : ScopeFlow {
    override val flowState: ScopeCallback2 = EMPTY

    override fun stop() = Unit

    override fun setEnabled(enabled: Boolean) = Unit
}
