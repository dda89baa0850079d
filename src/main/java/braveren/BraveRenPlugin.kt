/*
 * Keeps a BraveRenPreference as the plugin's live settings: applyConfig and release replace it
 * entirely, while the setters change single fields in place. Only the two replacing paths call
 * listener2 with true, so setter changes are not pushed to it. serializeConfig turns the current
 * preference into JSON, which applyConfig can read back.
 */
package braveren

import app.either.BooleanConsumer
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext

class BraveRenPlugin : BasePlugin<Boolean>() {

    /**
     * The private setter means only release and applyConfig can swap the object, but callers can
     * still change its var fields.
     */
    var preference = BraveRenPreference()
        private set

    private val pluginName = "BraveRenPlugin"

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
    }

    override val pluginId get() = pluginName

    override fun release() {
        // Resetting gives the defaults: switch false, vertMode 1 and mathType -1.
        preference = BraveRenPreference()
        listener2?.accept(true)
    }

    override fun applyConfig(s: String?) {
        // A null config leaves the current preference in place and does not notify listener2.
        if (s == null) return
        preference = BraveRenPreference.fromJson(s)
        listener2?.accept(true)
    }

    override fun serializeConfig(): String = preference.toJson()

    fun getVertMode() = preference.vertMode
    fun getMathType() = preference.mathType

    open var listener2: BooleanConsumer<Boolean>? = null

    open fun getIsSwitch() = preference.switch

    fun setMathType(v: Int) {
        println("mathtype set $v")
        preference.mathType = v
    }

    open fun setSwitch(v: Boolean) {
        // An equal value is ignored, so nothing is written and nothing is logged.
        if (v != preference.switch) {
            println("switch123 set $v")
            preference.switch = v
        }
    }
    fun setVertMode(v: Int) {
        preference.vertMode = v
    }

    companion object BraveRenPluginCompanion
}
