/*
 * Connects the math and FFT plugins and the scope device to a single publisher of MathEvent values
 * for the math UI. Construction wires callbacks from the settings plugin, the FFT plugin, the math
 * plugin, scope acquisition changes and RuntimeConfig, and each handler turns what it receives
 * into events. Nearly every getter and setter first reads mathType, which is looked up in the
 * settings plugin on each access, and then routes to either the math plugin or the FFT plugin. The
 * controller keeps no values of its own beyond plugin references; indices, offsets and switch
 * state live in the plugins.
 */
package com.brinodex.vds.launch.math.model

import app.chart.ChangeListener
import app.chart.Publisher
import app.either.BooleanConsumer
import app.scope.util.getTimebaseLabel
import app.scope.util.voltageLabels
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.fft.FFT_HORIZONTAL
import com.brinodex.plugin.fft.FFT_VERTICAL_DB
import com.brinodex.plugin.math.BiOperator
import com.brinodex.plugin.math.InfixToRpnConverter
import com.brinodex.plugin.math.KeypadInput
import com.brinodex.plugin.math.MATH_VOLT_BASE
import com.brinodex.plugin.math.MathCallbackEvent
import com.brinodex.plugin.math.MathCallbackType
import com.brinodex.plugin.math.MathComputeResult
import com.brinodex.plugin.math.OperandToken
import com.brinodex.plugin.math.TokenList
import com.brinodex.plugin.math.toInfoString
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import dsp.FftPlugin
import dsp.PluginMessage
import braveren.BraveRenPlugin

class MathController : Publisher<MathEvent>() {
    /**
     * These references are initialized before the init block below, which needs all four when it
     * registers callbacks.
     */
    private val scopeData: ScopeDevice = ScopeManager.scopeInstrument
    private val mathPlugin = ScopeManager.vdsInstrument.pluginManager.mathPlugin
    private val fftPlugin: FftPlugin = ScopeManager.vdsInstrument.pluginManager.fftPlugin
    private val settings: BraveRenPlugin = ScopeManager.vdsInstrument.pluginManager.braveRenPlugin

    init {
        // Routes the settings switch, FFT plugin messages and math plugin callbacks to the private
        // handlers below.
        settings.listener2 = BooleanConsumer { onSwitchChanged(it) }
        fftPlugin.setEventCallback(BooleanConsumer { onFftChanged(it) })
        mathPlugin.callback = BooleanConsumer { onMathCallback(it) }
        this.scopeData.openDisplay { onAcquisitionChanged(it) }

        // A graph-mode change only matters in math mode: Normal mode publishes the timebase
        // channel count as the scale, any other mode publishes the timebase position.
        RuntimeConfig.subscribe(ChangeListener<RuntimeConfig.RuntimeConfigType> { type ->
            if (type == RuntimeConfig.RuntimeConfigType.GraphMode && mathType == MATHTYPE.MATH) {
                if (RuntimeConfig.graphMode == GraphMode.Normal) {
                    emitScaleChanged(scopeData.timebase.channelCount)
                } else {
                    emitScaleChanged(this.scopeData.timebase.timebase.position)
                }
            }
        })
    }

    /**
     * Only switching on triggers a reload; switching off publishes nothing here.
     */
    private fun onSwitchChanged(b: Boolean) {
        if (b) {
            notifySubscribers(MathEvent.ReloadEvent(ReloadType.OTHER))
        }
    }

    /**
     * Only a clear message from the FFT plugin matters; every other PluginMessage is ignored.
     */
    private fun onFftChanged(e: PluginMessage) {
        if (e is PluginMessage.ClearMessage) {
            notifySubscribers(MathEvent.ReloadEvent(ReloadType.FFT))
        }
    }

    private fun onMathCallback(u: MathCallbackEvent) {
        when (u.type) {
            MathCallbackType.VOLTBASE -> {
                notifySubscribers(MathEvent.VoltBaseEvent(u.value))
            }
            // A value of 1 or more means the channel is open, so closed is false; 0 or any
            // negative value gives closed = true.
            MathCallbackType.CHANNELCLOSED -> {
                notifySubscribers(
                    MathEvent.ChannelClosedEvent(
                        if (u.value >= 1) false else true
                    )
                )
            }
            MathCallbackType.RESET -> {
                // Exceptions thrown by subscribers while reloading are printed and swallowed, so
                // they do not propagate back into the math plugin.
                try {
                    notifySubscribers(MathEvent.ReloadEvent(ReloadType.MATH))
                } catch (e: Exception) {
                    println("reload error")
                    e.printStackTrace()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Scale and zoom changes reach subscribers only in math mode, while depth and sample-rate
     * changes recompute the FFT horizontal scale whatever the mode.
     */
    private fun onAcquisitionChanged(b: AcquisitionChangeEvent) {
        when (b.type) {
            AcquisitionChangeType.Scale -> if (mathType == MATHTYPE.MATH) {
                notifySubscribers(MathEvent.ScaleEvent(b.acquisition.channelCount))
            }

            AcquisitionChangeType.DeepLen, AcquisitionChangeType.SampleRate -> updateFftHorizontal()
            AcquisitionChangeType.ZoomScale -> if (mathType == MATHTYPE.MATH) {
                notifySubscribers(MathEvent.ScaleEvent(b.acquisition.timebase.position))
            }

            else -> {}
        }
    }

    /**
     * Joins the MATH_VOLT_BASE name at scaleIndex with the math plugin's display name.
     */
    val voltBaseLabel: String
        get() = MATH_VOLT_BASE.values()[scaleIndex].str + mathPlugin.buildDisplayName()

    val mathOffset: Int
        get() = mathPlugin.mode

    val fftOffset: Int
        get() = fftPlugin.getSourceIndex()

    val isSwitchOn: Boolean
        get() {
            println("getSwitch12 " + settings.getIsSwitch())
            return settings.getIsSwitch()
        }

    val mathLabel: String
        get() = mathPlugin.buildDisplayName()

    /**
     * With the switch off the label is just MATH; otherwise a second line carries the vertical
     * scale, the volt-base label in math mode or the FFT unit label otherwise.
     */
    val displayLabel: String
        get() {
            if (!isSwitchOn) {
                return "MATH"
            }
            val scaleStatus: String = when (mathType) {
                MATHTYPE.MATH -> voltBaseLabel
                else -> fftPlugin.getVertUnitLabel()
            }
            return "MATH\n" + scaleStatus
        }

    val settingsState: Int
        get() = settings.getVertMode()

    val scaleIndex: Int
        get() = when (mathType) {
            MATHTYPE.MATH -> mathPlugin.voltBaseIndex
            else -> fftPlugin.getVertBase()
        }

    val fftZoomIndex: Int
        get() = fftPlugin.getWindowType()

    /**
     * Moves the FFT horizontal index by minus i and clamps it to the FFT_HORIZONTAL range: from
     * index 3, i = 1 gives 2; with 10 entries, index 7 and i = -5 gives 12, clamped to 9. The new
     * index is published as a ScaleEvent.
     */
    fun changeHorizontalScale(i: Int) {
        println("horizontalScaleChange")
        // 修改ScopeManager的fftPlugin
        var index = (fftPlugin.getHorizIndex() - i)
        if (index < 0) {
            index = 0
        }
        if (index >= FFT_HORIZONTAL.values().size - 1) {
            index = FFT_HORIZONTAL.values().size - 1
        }

        fftPlugin.setHorizIndex(index)
        notifySubscribers(MathEvent.ScaleEvent(index))
    }

    /**
     * Vertical mode 0 counts as off; shiftIndex then rescales the offset whenever the scale
     * changes.
     */
    val isSwitchOff: Boolean
        get() = settings.getVertMode() == 0

    /**
     * Fails at index 0; otherwise shiftIndex(1) lowers the index by one, since shiftIndex
     * subtracts its argument. shiftIndex picks its branch from mathType, so this only moves the
     * volt base in math mode.
     */
    fun decreaseVoltBase(): Boolean {
        if (mathPlugin.voltBaseIndex - 1 < 0) {
            return false
        } else {
            shiftIndex(1)
            return true
        }
    }

    /**
     * Fails on the last MATH_VOLT_BASE entry; otherwise shiftIndex(-1) raises the index by one.
     */
    fun increaseVoltBase(): Boolean {
        if (mathPlugin.voltBaseIndex + 1 >= MATH_VOLT_BASE.values().size) {
            return false
        } else {
            shiftIndex(-1)
            return true
        }
    }

    fun setFftMode(i: Int) {
        fftPlugin.shiftTimeOffset(i)
        notifySubscribers(MathEvent.RefreshEvent(0))
    }

    /**
     * Input is scaled by 1/50, so i = 25 adds 0.5 to the math offset or to the FFT vertical scale,
     * depending on mode.
     */
    fun adjustOffset(i: Int) {
        when (mathType) {
            MATHTYPE.MATH -> {
                mathPlugin.offset += (i / 50.0).toFloat()
                notifySubscribers(MathEvent.RefreshEvent(0))
            }
            else -> {
                fftPlugin.setVertScale(fftPlugin.getVertScale() + (i / 50.0).toFloat())
                notifySubscribers(MathEvent.RefreshEvent(0))
            }
        }
    }

    /**
     * Builds the two-operand expression channel A, operator, channel B; mode 0 is plus, 1 minus, 2
     * multiply and any other value divide.
     */
    fun updateMathExpression() {
        val channelA: Int = mathChannelA
        val channelB: Int = mathChannelB
        val input = KeypadInput()
        input.input(OperandToken.ChannelIdToken(channelA))
        input.input(
            when (mathOffset) {
                0 -> BiOperator.PLUS
                1 -> BiOperator.MINUS
                2 -> BiOperator.MULTIPLY
                else -> BiOperator.DIVIDE
            }
        )

        input.input(OperandToken.ChannelIdToken(channelB))
        applyMathExpression(input.flushExpression())
    }

    /**
     * The infix tokens are converted to RPN; the infix text is stored for display and both forms
     * are handed to the plugin.
     */
    fun applyMathExpression(tokens: TokenList) {
        val channels = arrayListOf<Int>()
        scopeData.channelList.items.forEach {
            if (it.isProbeEnabled) {
                channels += it.probeIndex
            }
        }
        var rpn = InfixToRpnConverter().convert(tokens)
        mathPlugin.setExpressionText(tokens.tokens.toInfoString())
        mathPlugin.applyExpression(rpn, tokens)
    }

    fun setMathChannelA(i: Int) {
        mathPlugin.channelA = i
    }

    fun setMathChannelB(i: Int) {
        mathPlugin.channelB = i
    }

    /**
     * Unit 0 copies the range of the channel at fftOffset into the FFT vertical index and base;
     * any other unit sets both to 5. Subscribers are then told to reload everything.
     */
    fun setFftSourceChannel(i: Int) {
        fftPlugin.setVertUnit(i)

        if (i == 0) {
            val vertIndex = scopeData.channelList[fftOffset].range
            fftPlugin.setVertIndex(vertIndex)
            fftPlugin.setVertBase(vertIndex)
        } else {
            fftPlugin.setVertIndex(5)
            fftPlugin.setVertBase(5)
        }

        notifySubscribers(MathEvent.ReloadEvent(ReloadType.ALL))

    }

    fun updateFftHorizontal() {
        // Divisor from the division count: 2 gives 10, 3 gives 100, anything else keeps 1.
        var horizontalDiv = 1
        when (scopeData.timebase.divisionCount) {
            2 -> horizontalDiv = 10
            3 -> horizontalDiv = 100
        }

        val horizontalScale = scopeData.timebase.timebaseScale
        var horizontal: FFT_HORIZONTAL? = null
        // Picks the first entry whose value is below 1e6 * scale / 20 / divisor + 1; with scale
        // 0.001 and divisor 1 the threshold is 50, so the first entry under 51 wins. If none
        // qualifies, horizontal stays null and the !! below throws a NullPointerException.
        for (item in FFT_HORIZONTAL.values()) {
            if (item.value - 1000000 * horizontalScale / 20 / horizontalDiv < 1.0) {
                horizontal = item
                break
            }
        }

        val horizontalBase = horizontal!!.ordinal
        // The chosen ordinal becomes both the horizontal index and the range before the ScaleEvent
        // is published.
        fftPlugin.setHorizIndex(horizontalBase)
        fftPlugin.setHorizRange(horizontalBase)
        emitScaleChanged(horizontalBase)
    }

    fun emitScaleChanged(i: Int) {
        notifySubscribers(MathEvent.ScaleEvent(i))
    }

    /**
     * Stores MATH as 0 and any other type as 1, the encoding the mathType getter reads back.
     */
    fun updateSwitchMode(mathType: MATHTYPE) {
        settings.setMathType(when (mathType) {
            MATHTYPE.MATH -> {
                0
            }
            else -> 1
        })
    }

    fun setMathPosition(i: Int) {
        mathPlugin.mode = i

    }

    fun setFftPosition(i: Int) {
        fftPlugin.setSourceIndex(i)

    }

    /**
     * When switched on only the plugin for the current mode is enabled, and math mode also
     * rebuilds its expression; switching off disables both. A SwitchEvent is published in every
     * case.
     */
    fun setSwitchOn(z: Boolean) {
        println("set switch $z")
        settings.setSwitch(z)
        if (z) {
            if (mathType == MATHTYPE.FFT) {
                mathPlugin.isEnabled = false
                fftPlugin.setEnabled(true)
            } else {
                fftPlugin.setEnabled(false)
                mathPlugin.isEnabled = true
                updateMathExpression()
            }
        } else {
            mathPlugin.isEnabled = false
            fftPlugin.setEnabled(false)
        }
        notifySubscribers(MathEvent.SwitchEvent(z))
    }

    fun setMathType(mathType: MATHTYPE) {
        // The type is written to settings first so that mathType already reports the new mode when
        // subscribers receive the RefreshEvent and then the MathTypeEvent at the end.
        updateSwitchMode(mathType)
        when (mathType) {
            MATHTYPE.MATH -> {
                fftPlugin.setEnabled(false)
                mathPlugin.isEnabled = true
                updateMathExpression()
            }
            MATHTYPE.FFT -> {
                mathPlugin.isEnabled = false
                fftPlugin.setEnabled(true)
            }
            else -> {}
        }
        notifySubscribers(MathEvent.RefreshEvent(0))
        notifySubscribers(MathEvent.MathTypeEvent(mathType))
    }

    fun setSettingsValue(i: Int) {
        settings.setVertMode(i)
    }

    /**
     * Writes the index straight to the active plugin with no bounds check and no event.
     */
    fun setCurrentScale(i: Int) {
        when (mathType) {
            MATHTYPE.MATH -> mathPlugin.voltBaseIndex = i
            else -> fftPlugin.setVertBase(i)
        }
    }

    fun setFftDisplayMode(i: Int) {
        fftPlugin.setWindowType(i)
    }

    /**
     * In math mode a step up raises the volt-base index, while in FFT mode it lowers the FFT
     * vertical base.
     */
    fun stepUp(): Boolean = when (mathType) {
        MATHTYPE.MATH -> increaseVoltBase()
        else -> decreaseFftIndex()
    }


    /**
     * The mirror of stepUp: math mode lowers the volt-base index, FFT mode raises the FFT vertical
     * base.
     */
    fun stepDown(): Boolean = when (mathType) {
        MATHTYPE.MATH -> decreaseVoltBase()
        else -> increaseFftIndex()
    }


    /**
     * The upper bound here is the voltage label count of the FFT source channel, while shiftIndex
     * clamps against FFT_VERTICAL_DB.
     */
    fun increaseFftIndex(): Boolean {
        val voltArray = scopeData.channelList[fftOffset].voltageLabels
        if (fftPlugin.getVertBase() + 1 >= voltArray.size) {
            return false
        } else {
            shiftIndex(-1)
            return true
        }
    }

    fun decreaseFftIndex(): Boolean {
        if (fftPlugin.getVertBase() - 1 < 0) {
            return false
        } else {
            shiftIndex(1)
            return true
        }
    }

    /**
     * The new index is the current one minus i, clamped to the table of the active mode.
     */
    fun shiftIndex(i: Int) {
        var currentScale: Int
        when (mathType) {
            MATHTYPE.MATH -> {
                currentScale = mathPlugin.voltBaseIndex - i
                if (currentScale < 0) currentScale = 0
                if (currentScale >= MATH_VOLT_BASE.values().size) currentScale =
                    MATH_VOLT_BASE.values().size - 1

                if (isSwitchOff) { // 根据档位修改偏移使视觉效果不变
                    // Example: moving from an entry valued 2 to one valued 1 doubles the offset.
                    mathPlugin.offset *= (MATH_VOLT_BASE.values()[mathPlugin.voltBaseIndex].value / MATH_VOLT_BASE.values()[currentScale].value).toFloat()
                    notifySubscribers(MathEvent.RefreshEvent(0))
                }
                // With the callback installed in init, this publishes a VoltBaseEvent before
                // voltBaseIndex is updated, and the same index is published again at the end of
                // this method.
                mathPlugin.callback?.accept(MathCallbackEvent(MathCallbackType.VOLTBASE, currentScale))
                mathPlugin.voltBaseIndex = currentScale
            }
            else -> {
                currentScale = fftPlugin.getVertBase() - i
                if (currentScale < 0) currentScale = 0
                if (currentScale >= FFT_VERTICAL_DB.values().size) currentScale =
                    FFT_VERTICAL_DB.values().size - 1

                if (isSwitchOff) { // 根据档位修改偏移使视觉效果不变
                    fftPlugin.setVertScale(fftPlugin.getVertScale() * (FFT_VERTICAL_DB.values()[fftPlugin.getVertBase()].value / FFT_VERTICAL_DB.values()[currentScale].value).toFloat())
                    notifySubscribers(MathEvent.RefreshEvent(0))
                }
                // The FFT branch also reports through the math plugin's callback, so FFT scale
                // changes likewise arrive as VoltBaseEvent.
                mathPlugin.callback?.accept(MathCallbackEvent(MathCallbackType.VOLTBASE, currentScale))
                fftPlugin.setVertBase(currentScale)
            }
        }

        notifySubscribers(MathEvent.VoltBaseEvent(currentScale))
    }

    val mathChannelA: Int
        get() = mathPlugin.channelA

    val mathChannelB: Int
        get() = mathPlugin.channelB

    val fftChannel: Int
        get() = fftPlugin.getVertUnit()

    /**
     * In FFT mode this is the horizontal index, not the vertical base that scaleIndex returns.
     */
    val currentIndex: Int get() {
        val scale: Int = when (mathType) {
            MATHTYPE.MATH -> mathPlugin.voltBaseIndex
            else -> fftPlugin.getHorizIndex()
        }
        return scale
    }

    /**
     * Math mode shows the scope timebase label, using the timebase position outside Normal graph
     * mode; FFT mode shows the FFT_HORIZONTAL entry at the horizontal index.
     */
    fun getHorizontalLabel(): String {
        val scaleStatus: String = when (mathType) {
            MATHTYPE.MATH -> {
                val timebase = this.scopeData.timebase
                if (RuntimeConfig.graphMode == GraphMode.Normal) timebase.getTimebaseLabel() else timebase.getTimebaseLabel(
                    timebase.timebase.position
                )
            }
            else -> FFT_HORIZONTAL.values()[fftPlugin.getHorizIndex()].str
        }
        return scaleStatus
    }

    /**
     * Returns the latest result of whichever plugin the mode selects; it may be null.
     */
    fun getActiveParams(): MathComputeResult? {
        return when (mathType) {
            MATHTYPE.MATH -> mathPlugin.result
            else -> fftPlugin.getLastResult()
        }
    }

    /**
     * Read from the settings plugin on every access: 0 is MATH and any other value FFT, so this
     * getter never returns another MATHTYPE.
     */
    val mathType: MATHTYPE
        get() {
            println("mathtype get " + settings.getMathType())
            return when (settings.getMathType()) {
                0 -> MATHTYPE.MATH
                else -> MATHTYPE.FFT
            }
        }

    /**
     * Math mode gives the offset in pixels; FFT mode gives the plugin's pixel width.
     */
    val activeSetting: Int get() {
        return when (mathType) {
            MATHTYPE.MATH -> mathPlugin.offsetPixels
            else -> fftPlugin.getPixelWidth()
        }
    }

    /**
     * The first getInstance call builds the controller and thereby registers all its callbacks;
     * there is no locking around the null check.
     */
    companion object {
        private var instance: MathController? = null
        fun getInstance(): MathController {
            if (instance == null) {
                instance = MathController()
            }
            return instance!!
        }
    }
}
