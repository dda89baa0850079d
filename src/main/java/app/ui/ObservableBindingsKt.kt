/*
 * Turns data-binding observables into Kotlin callbacks. Each observeX registers an
 * OnPropertyChangedCallback that rereads the observable's current value and ignores sender and
 * propertyId. The Immediately variants first deliver the current value, then subscribe. Nothing is
 * returned, so callbacks added here cannot be removed through these helpers. The top-level
 * two-argument functions just forward to the extensions.
 */
package app.ui

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import androidx.databinding.Observable
import androidx.databinding.ObservableField

fun ObservableBoolean.observeBoolean(callback: (Boolean) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            callback(observable.get())
        }
    })
}

fun ObservableInt.observeInt(callback: (Int) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            callback(observable.get())
        }
    })
}

fun ObservableLong.observeLong(callback: (Long) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            callback(observable.get())
        }
    })
}

fun <T> ObservableField<T>.observeObject(callback: (T) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // A null value is never passed on, so clearing the field to null notifies nobody.
            observable.get()?.let(callback)
        }
    })
}

fun ObservableBoolean.observeBooleanImmediately(callback: (Boolean) -> Unit) {
    // Runs synchronously with the present value before any later change is delivered.
    callback(this.get())
    this.observeBoolean(callback)
}

fun <T> ObservableField<T>.observeObjectImmediately(callback: (T) -> Unit) {
    // Skipped when the field currently holds null; later non-null values still arrive.
    this.get()?.let(callback)
    this.observeObject(callback)
}

// Two-argument forms, observeX(observable) { }, as most callers write them.
@JvmName("observeBooleanOf")
fun observeBoolean(observable: ObservableBoolean, callback: (Boolean) -> Unit) = observable.observeBoolean(callback)

@JvmName("observeIntOf")
fun observeInt(observable: ObservableInt, callback: (Int) -> Unit) = observable.observeInt(callback)

@JvmName("observeLongOf")
fun observeLong(observable: ObservableLong, callback: (Long) -> Unit) = observable.observeLong(callback)

@JvmName("observeObjectOf")
fun <T> observeObject(observable: ObservableField<T>, callback: (T) -> Unit) = observable.observeObject(callback)

@JvmName("observeBooleanImmediatelyOf")
fun observeBooleanImmediately(observable: ObservableBoolean, callback: (Boolean) -> Unit) =
    observable.observeBooleanImmediately(callback)

@JvmName("observeObjectImmediatelyOf")
fun <T> observeObjectImmediately(observable: ObservableField<T>, callback: (T) -> Unit) =
    observable.observeObjectImmediately(callback)
