/*
 * Holds the plugin's current ConfigPreference, loads it from JSON and saves it to JSON. It pushes
 * decimal-symbol and thousand-separator changes to TheDecimalSymbolType and ThousandSeparatorType.
 * Both applyConfig and release go through applySettings and then call the change listener with
 * true. A listener therefore has to be set before either call if it is to hear about that reset or
 * load.
 */
package app.plugin.config

import app.either.BooleanConsumer
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.configs.TheDecimalSymbolType
import com.brinodex.plugin.configs.ThousandSeparatorType

class ConfigPlugin : BasePlugin<Boolean>() {
    private val pluginName = "ConfigPlugin"
    override val pluginId: String get() = pluginName

    init {
        // Touches the default entries so both enum classes are initialised up front
        TheDecimalSymbolType.Point
        ThousandSeparatorType.Symbol
    }

    /**
     * Only this class can replace it, and only through applySettings. Outside code can read it,
     * but cannot assign a new instance.
     */
    var settings = ConfigPreference()
        private set

    private var changeListener: BooleanConsumer<Boolean>? = null

    /**
     * Resets to a default ConfigPreference and notifies the listener, even when the current values
     * are already the defaults.
     */
    override fun release() {
        applySettings(ConfigPreference())
        getChangeListener()?.accept(true)
    }

    /**
     * A null string is ignored and sends no notification. Any failure inside fromJson happens
     * before settings is replaced.
     */
    override fun applyConfig(s: String?) {
        if (s != null) {
            val newSettings = ConfigPreference.fromJson(s)
            applySettings(newSettings)
            getChangeListener()?.accept(true)
        }
    }

    override fun serializeConfig(): String {
        return settings.toJson()
    }

    private fun applySettings(preference: ConfigPreference) {
        // Compares against the old settings before reassigning them. Only a change in decimal
        // symbol or thousand separator triggers setCurrent, so changing switch or depthAuto alone
        // leaves both global types untouched. Example: old values (0, 0) and new values (1, 0)
        // give true.
        val localModify =
            settings.theDecimalSymbol != preference.theDecimalSymbol ||
                    settings.thousandSeparator != preference.thousandSeparator

        this.settings = preference

        if (localModify) {
            TheDecimalSymbolType.setCurrent(preference.theDecimalSymbol)
            // settings already holds preference at this point, so both calls use the new values.
            ThousandSeparatorType.setCurrent(settings.thousandSeparator)
        }
    }

    fun getChangeListener() = changeListener

    fun setChangeListener(l: BooleanConsumer<Boolean>?) {
        changeListener = l
    }

    companion object
}
