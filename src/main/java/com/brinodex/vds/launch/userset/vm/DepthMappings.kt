/*
 * Maps each fixed user depth choice to the scope's DeepLen; Auto has no entry, so a lookup for it
 * gives null.
 */
package com.brinodex.vds.launch.userset.vm

import com.brinodex.instr.scope.DeepLen

val depthMap: MutableMap<UserDepth, DeepLen> =
    mutableMapOf(
        UserDepth.L10K to DeepLen.L10K,
        UserDepth.L100K to DeepLen.L100K,
        UserDepth.L1M to DeepLen.L1M,
        UserDepth.L10M to DeepLen.L10M
    )
