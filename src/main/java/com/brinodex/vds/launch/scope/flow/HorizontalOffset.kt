/*
 * Mutable pair of offset parts whose sum the simulated scope writes into every channel's
 * levelOffset.
 */
package com.brinodex.vds.launch.scope.flow

data class HorizontalOffset(
    private var horPart: Int,
    private var levelPart: Int
) {
    /**
     * For example, horPart 220 and levelPart 20 give 240.
     */
    val totalOffset: Int
        get() = horPart + levelPart

    fun setHorPart(newHorPart: Int) {
        horPart = newHorPart
    }

    fun setLevelPart(newLevelPart: Int) {
        levelPart = newLevelPart
    }

    override fun toString(): String = "DemoHorOffset(horPart=$horPart, levelPart=$levelPart)"
}
