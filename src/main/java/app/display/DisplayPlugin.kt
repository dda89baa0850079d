package app.display

import app.either.BooleanConsumer
import com.brinodex.plugin.BasePlugin

class DisplayPlugin : BasePlugin<DisplayAction>() {
    var listener: BooleanConsumer<DisplayAction>? = null

    private val pluginName: String get() = "DisplayPlugin"
    var preference = DisplayPreference()
        private set

    override fun getPluginId() = pluginName

    override fun release() {
        preference = DisplayPreference()
        requestRefresh()

        listener?.accept(DisplayAction.Ready)
    }

    override fun applyConfig(config: String?) {
        if (config == null) return
        preference = DisplayPreference.fromJson(config)

        listener?.accept(DisplayAction.Ready)
    }

    override fun serializeConfig(): String = preference.toJson()

    companion object
}
