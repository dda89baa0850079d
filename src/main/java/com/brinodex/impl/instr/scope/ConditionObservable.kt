/*
 * Delegate that stores a Cancondition and, after each assignment, calls the observer with the
 * property and the old and new values typed as Any?.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.Cancondition
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ConditionObservable(
    initialValue: Cancondition,
    private val observer: (KProperty<*>, Any?, Any?) -> Unit
) : ObservableProperty<Cancondition>(initialValue){
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: Cancondition,
        newValue: Cancondition
    ): Boolean {
        // No veto: returning false here would drop the write and skip afterChange.
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Cancondition,
        newValue: Cancondition
    ) {
        observer.invoke(property, oldValue, newValue)
    }

}
