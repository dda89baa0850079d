/*
 * Kotlin property delegate for a BaudConfig value that accepts every assignment and then passes
 * the property, old value and new value to the observer given at construction.
 */
package com.brinodex.impl.instr.scope

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import scope.trigger.BaudConfig

class BaudObservable(
    initialValue: BaudConfig,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<BaudConfig>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: BaudConfig,
        newValue: BaudConfig
    ): Boolean {
        // Returning true lets every write through.
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: BaudConfig,
        newValue: BaudConfig
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
