/*
 * Holds the mutable slope that EdgeTriggerSettings.adjustForChannel inverts.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.SlopeType

interface SlopeSetting {
    var slope: SlopeType
}
