/*
 * Serializable group of items, read under the key group_id; missing items default to empty and
 * itemsPerLine to 5.
 */
package com.brinodex.vds.launch.automotive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Group(
    @SerialName("group_id")
    val id: String,
    val itemsPerLine: Int = 5,
    val items: List<Item> = mutableListOf(),
) {

}
