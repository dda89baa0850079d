/*
 * A closed set of reference-change messages: most variants carry the affected channel number,
 * while NoChange, ReloadAll and ClearAll are singletons with no data.
 */
package app.reference2

sealed class ReferenceChange() {

    /**
     * Carries both the new switch state and the channel number.
     */
    data class SwitchChange(
        val switch: Boolean, val chNum: Int,
    ) : ReferenceChange()

    object NoChange : ReferenceChange()

    data class ChannelSwitchChange(
        val chNum: Int,
    ) : ReferenceChange()

    data class BindDataChange(val chNum: Int) : ReferenceChange()

    data class VerScaleChange(val chNum: Int) : ReferenceChange()
    data class VerOffsetChange(val chNum: Int) : ReferenceChange()
    data class HorScaleChange(val chNum: Int) : ReferenceChange()
    data class HorOffsetChange(val chNum: Int) : ReferenceChange()

    object ReloadAll : ReferenceChange()
    object ClearAll : ReferenceChange()

}
