/*
 * Holds the offset and baud config shared by CAN and LIN settings.
 */
package app.decode2

import scope.trigger.BaudConfig

interface DecodeBaseSettings {
    var offset: Int

    var baud: BaudConfig
}
