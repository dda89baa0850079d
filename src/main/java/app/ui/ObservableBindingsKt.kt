package app.ui

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import androidx.databinding.h_2
import androidx.databinding.i_2

fun ObservableBoolean.observeBoolean(callback: (Boolean) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : h_2.a_2() {
        override fun d(sender: h_2?, propertyId: Int) {
            // Reads the observable itself rather than sender, so callback gets this observable's
            // value.
            callback(observable.get())
        }
    })
}

fun ObservableInt.observeInt(callback: (Int) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : h_2.a_2() {
        override fun d(sender: h_2?, propertyId: Int) {
            callback(observable.get())
        }
    })
}

fun ObservableLong.observeLong(callback: (Long) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : h_2.a_2() {
        override fun d(sender: h_2?, propertyId: Int) {
            callback(observable.get())
        }
    })
}

fun <T> i_2<T>.observeObject(callback: (T) -> Unit) {
    val observable = this
    this.addOnPropertyChangedCallback(object : h_2.a_2() {
        override fun d(sender: h_2?, propertyId: Int) {
            // Null values are skipped, so callback never receives null.
            observable.get()?.let(callback)
        }
    })
}

fun ObservableBoolean.observeBooleanImmediately(callback: (Boolean) -> Unit) {
    // Delivers the current value once before listening, so callers see the initial state.
    callback(this.get())
    this.observeBoolean(callback)
}

fun <T> i_2<T>.observeObjectImmediately(callback: (T) -> Unit) {
    // The initial call is skipped while the value is null.
    this.get()?.let(callback)
    this.observeObject(callback)
}
