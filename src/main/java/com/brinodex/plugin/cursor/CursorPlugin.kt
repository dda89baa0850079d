/*
 * Holds cursor settings in a `CursorPreference` and exposes them as properties. Line choice, type
 * choice and the four coordinates call `requestRefresh` when set, while the visibility and flag
 * setters only store the value. The config is saved as JSON through `serializeConfig`, and
 * `applyConfig` reads it back.
 */
package com.brinodex.plugin.cursor

import app.cursor.CursorLocalData
import app.either.BooleanConsumer
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorTypeChoose
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext

class CursorPlugin : BasePlugin<Boolean>() {
    private var settings = CursorPreference()
    var changeCallback: BooleanConsumer<Boolean>? = null

    /**
     * Enabled reads `xSwitch` and locked reads `ySwitch`; the setters below write those same two
     * fields.
     */
    val isCursorEnabled: Boolean get() = settings.xSwitch

    val isCursorLocked: Boolean get() = settings.ySwitch

    fun setCursorVisible(isVisible: Boolean) {
        settings.xSwitch = isVisible
    }

    fun setCursorFlag(isVisible: Boolean) {
        settings.ySwitch = isVisible
    }

    var lineChoose: CursorLineChoose
        get() = settings.lineChoose
        set(lineChoose) {
            settings.lineChoose = lineChoose
            requestRefresh()
        }

    var typeChoose: CursorTypeChoose
        get() = settings.typeChoose
        set(typeChoose) {
            settings.typeChoose = typeChoose
            requestRefresh()
        }

    /**
     * Each read builds a new `CursorLocalData` from `x1`, `x2`, `y1` and `y2`. A write copies all
     * four fields back before refreshing.
     */
    var localData: CursorLocalData
        get() = CursorLocalData(settings.x1, settings.x2, settings.y1, settings.y2)
        set(localData) {
            settings.x1 = localData.x1
            settings.x2 = localData.x2
            settings.y1 = localData.y1
            settings.y2 = localData.y2

            requestRefresh()
        }

    private val name: String = "CursorPlugin"

    override val pluginId: String get() = name

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
    }

    /**
     * Swaps in default settings after the base release, then notifies `changeCallback` with `true`
     * if one is set.
     */
    override fun release() {
        super.release()
        this.settings = CursorPreference()
        changeCallback?.accept(true)
    }

    /**
     * Null data leaves the settings untouched and sends no notification. Otherwise the settings
     * are replaced wholesale, `switch` drives the enabled state, and listeners are told, though no
     * refresh is requested here.
     */
    override fun applyConfig(data: String?) {
        data?.let { json ->
            settings = CursorPreference.fromJson(json)
            setEnabledState(settings.switch)
            changeCallback?.accept(true)
        }
    }

    override fun serializeConfig(): String = settings.toJson()

    companion object
}
