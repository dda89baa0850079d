/*
 * Depth choices offered to the user; only Auto has no DeepLen in depthMap.
 */
package com.brinodex.vds.launch.userset.vm

enum class UserDepth {
    Auto,
    L10K,
    L100K,
    L1M,
    L10M
}
