/*
 * A full trigger configuration that adds type, coupling, modifier, level and holdoff to
 * EdgeTriggerSettings. It makes selectedChannel writable, and that value picks which threshold
 * entries adjustForChannel changes.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import scope.core.EdgeTriggerSettings

interface TriggerConfig : EdgeTriggerSettings {
    var type: ScopeTriggerType
    var coupling: ScopeTriggerCoupling
    var modifier: ScopeTriggerModifier

    var level: Int

    var holdoff: Long
    override var selectedChannel: Int

    val isEnabled: Boolean
}
