package app.reference3

import app.buffer.PooledShortArray

/**
 * 参考波形的数据
 */
data class ReferenceData(
        val info: ReferenceInfo,
        val data: PooledShortArray
)
