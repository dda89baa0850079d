/*
 * Holds the current DisplayPreference and replaces it on release or when a JSON config arrives,
 * then sends Ready to listener4 if one is set. serializeConfig turns the current preference back
 * into JSON.
 */
package app.display

import app.either.BooleanConsumer
import com.brinodex.plugin.BasePlugin

class DisplayPlugin : BasePlugin<DisplayAction>() {
    var listener4: BooleanConsumer<DisplayAction>? = null

    private val pluginName: String get() = "DisplayPlugin"
    var preference = DisplayPreference()
        private set

    override val pluginId get() = pluginName

    /**
     * Resets to defaults and calls requestRefresh before notifying, so the listener hears Ready
     * only after the refresh has been requested.
     */
    override fun release() {
        preference = DisplayPreference()
        requestRefresh()

        listener4?.accept(DisplayAction.Ready)
    }

    override fun applyConfig(config: String?) {
        // A null config keeps the current preference and sends no Ready.
        if (config == null) return
        preference = DisplayPreference.fromJson(config)

        listener4?.accept(DisplayAction.Ready)
    }

    override fun serializeConfig(): String = preference.toJson()

    companion object
}
