/*
 * Pairs a refresh type with the list of indices it covers.
 */
package app.reference

import com.brinodex.plugin.reference.ReferenceRefreshType

data class ReferenceRefreshEvent(
    val type: ReferenceRefreshType, val indexList: List<Int>
)
