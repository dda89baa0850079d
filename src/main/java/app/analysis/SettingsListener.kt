package app.analysis

/**
 * Told which of a reference's four settings changed: horizontal offset or scale, vertical scale
 * or offset.
 */
interface SettingsListener {
    fun onHorOffset()
    fun onHorScale()
    fun onVerScale()
    fun onVerOffset()
}
