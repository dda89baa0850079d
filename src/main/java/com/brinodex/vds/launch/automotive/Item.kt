/*
 * Serializable item read under the key item_id, with checks on whether its alternativeThumbs list
 * holds exactly one entry.
 */
package com.brinodex.vds.launch.automotive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Item(
    @SerialName("item_id")
    val id: String,
    val alternativeThumbs: List<String> = mutableListOf(),
) {
    fun hasSingleAlternative(): Boolean {
        return alternativeThumbs.size == 1
    }

    fun hasOnlyItemIdThumb(): Boolean {
        // Returns false for an empty list, because the size check runs first and keeps the index 0
        // access from throwing.
        return hasSingleAlternative() && alternativeThumbs[0] == id
    }
}
