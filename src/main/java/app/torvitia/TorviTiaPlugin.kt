/*
 * Holds one TorviTiaPreference and passes it to the base plugin as JSON through serializeConfig
 * and applyConfig. Each path that swaps the whole preference object notifies listener3 with
 * ChangedAction. setSwitchEnabled changes only the switch field and does not notify listener3.
 */
package app.torvitia

import com.brinodex.instr.InstrContextLog
import com.brinodex.plugin.BasePlugin
import app.either.BooleanConsumer

class TorviTiaPlugin : BasePlugin<TorviTiaAction>() {
    companion object PluginCompanion
    override val pluginId: String = "TorviTiaPlugin"
    var pref = TorviTiaPreference()
        private set

    fun setSwitchEnabled(value: Boolean) {
        // An unchanged value returns early, so repeated calls cause no refresh and no
        // enabled-state change.
        if (value != pref.switchOn) {
            pref.switchOn = value
            requestRefresh()
            setEnabledState(value)
        }
    }

    fun isSwitchEnabled() = pref.switchOn

    override fun serializeConfig(): String = pref.toJson()

    override fun release() {
        // Goes back to the defaults, which turns the switch off.
        pref = TorviTiaPreference()
        requestRefresh()
        listener3?.accept(TorviTiaAction.ChangedAction)
    }

    override fun applyConfig(plainText: String?) {
        // A null config leaves the current preference as it is and sends no notification.
        plainText?.let {
            pref = TorviTiaPreference.fromJson(it)
            InstrContextLog.Trg.logd("prefFromPlainText")
            listener3?.accept(TorviTiaAction.ChangedAction)
        }
    }

    /* Preference */
    fun replacePref(pref: TorviTiaPreference) {
        this.pref = pref
        listener3?.accept(TorviTiaAction.ChangedAction)
    }
    /* Listener */

    var listener3: BooleanConsumer<TorviTiaAction>? = null
}
