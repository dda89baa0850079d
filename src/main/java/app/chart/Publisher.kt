/*
 * Keeps a list of change listeners and pushes each value to all of them in subscription order.
 * Subscribing the same listener twice has no effect, and unsubscribing an unknown listener is
 * ignored.
 */
package app.chart

open class Publisher<T> {
    private val subscribers = ArrayList<ChangeListener<T>>()

    protected open fun notifySubscribers(o: T) {
        subscribers.forEach {
            println(o)
            it.onChanged(o)
        }
    }

    fun subscribe(subscriber: ChangeListener<T>) {
        if (subscribers.contains(subscriber))
        else subscribers.add(subscriber)
    }

    fun unsubscribe(subscriber: ChangeListener<T>) {
        if (subscribers.contains(subscriber)) subscribers.remove(subscriber)
    }
}
