/*
 * A closed set of actions; each carries one setting value, except ChangedAction.
 */
package app.torvitia

sealed class TorviTiaAction {
    class SwitchAction(val enabled: Boolean) : TorviTiaAction()
    class CylinderNumAction(val cylinderNum: Int) : TorviTiaAction()

    class AngleAction(val angle:Int) : TorviTiaAction()
    class EnabledAction(val enabled: Boolean) : TorviTiaAction()
    class FirstLineAction(val firstLine: Int) : TorviTiaAction()
    class LastLineAction(val lastLine: Int) : TorviTiaAction()
    /**
     * Has no payload; the plugin sends it to listener3 after resetting, replacing or decoding its
     * preference object.
     */
    object ChangedAction : TorviTiaAction()
}
