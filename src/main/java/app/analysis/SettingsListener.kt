/*
 * Callbacks that BaseSettings subclasses call after a position, index, vertical index or offset
 * change.
 */
package app.analysis

interface SettingsListener {
    fun positionChanged()
    fun indexChanged()
    fun verticalIndexChanged()
    fun offsetChanged()
}
