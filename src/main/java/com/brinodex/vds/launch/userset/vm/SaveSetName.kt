/*
 * Mutable pair of a slot index and the name for that slot.
 */
package com.brinodex.vds.launch.userset.vm

data class SaveSetName(var index: Int, var name: String)
