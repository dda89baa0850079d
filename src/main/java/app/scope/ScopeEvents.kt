/*
 * Wraps one shared EventBus with no-subscriber logging and events turned off; subscribe registers
 * a listener and returns a callback that unregisters it.
 */
package app.scope

import com.brinodex.instr.scope.ScopeCallback
import org.greenrobot.eventbus.EventBus

object ScopeEvents {
    val bus: EventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build()

    fun post(o: Any?) = bus.post(o)
    fun subscribe(sub: Any): ScopeCallback {
        bus.register(sub)
        return object : ScopeCallback {
            override fun notifyChanged() {
                bus.unregister(sub)
            }
        }
    }

}
