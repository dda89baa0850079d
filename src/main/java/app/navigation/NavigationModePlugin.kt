/*
 * Plugin with the fixed id "NavigationModePlugin" that loads a NavigationPreference from JSON,
 * sets its enabled state from the switch, and serializes it back.
 */
package app.navigation

import com.brinodex.plugin.ObjectPlugin

class NavigationModePlugin: ObjectPlugin() {

    private var preference: NavigationPreference = NavigationPreference()
    private val pluginName = "NavigationModePlugin"
    override val pluginId get() = pluginName

    override fun applyConfig(json: String?) {
        // A null json keeps the current preference and enabled state.
        json?.let {
            preference = NavigationPreference.fromJson(json)
            setEnabledState(preference.switch)
        }
    }

    override fun serializeConfig(): String = preference.toJson()

    companion object
}
