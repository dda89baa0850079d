/*
 * Keeps the math and FFT panel's observable fields in step with the shared MathController, in both
 * directions. When a field changes, its observer passes the new value to the controller. For the
 * two sources and the operator, the observer also rebuilds the math expression. Going the other
 * way, controller events write values back into the fields, either through refresh or directly
 * into mathUnit and mathOutput. The observers are registered before the closing
 * refresh(ReloadType.ALL). Because of that, loading the controller's current state into the fields
 * can also pass those values back through the observers.
 */
package com.brinodex.vds.launch.math.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.math.model.ReloadType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class MathViewModel : ViewModel() {
    val switchOn = ObservableBoolean()
    val sourceFirst = ObservableInt()
    val sourceSecond = ObservableInt()
    val operator = ObservableInt()
    val mathUnit = ObservableInt()
    val mathOutput = ObservableInt()

    val fftSource = ObservableInt()
    val fftWindow = ObservableInt()
    val fftCenter = ObservableInt()
    val mathScale = ObservableInt()

    /**
     * Read from the controller on every access rather than cached, so it always shows the current
     * horizontal label.
     */
    val fftLabel: String
        get() = mathModel.getHorizontalLabel()

    val mathLabel: String
        get() = mathModel.displayLabel


    private val scopeModel: ScopeDevice = ScopeManager.scopeInstrument

    val mathType = ObservableField<MATHTYPE>()

    val mathModel: MathController = MathController.getInstance()

    init {

        // At this point switchOn still holds its default false, because refresh runs only at the
        // end of init, so the Math channel starts disabled until the controller's switch state is
        // loaded.
        RuntimeConfig.setChannelEnabled(
            ChannelType.Math,
            switchOn.get()
        ) // 面板初始化的时候保证 回显时的通道显示和面板开关保持一致


        // The switch is sent to the controller before the mode is read back, so the panel shows
        // whichever mode the controller reports once the switch has changed.
        switchOn.observeBoolean {
            println("switch onchange $it")
            mathModel.setSwitchOn(it)
            mathType.set(mathModel.mathType)
            RuntimeConfig.setChannelEnabled(ChannelType.Math, it)
        }

        // Each source and operator change first stores the value and then rebuilds the expression,
        // so the expression always reflects the latest pair of inputs.
        sourceFirst.observeInt { i: Int ->
            mathModel.setMathChannelA(i)
            mathModel.updateMathExpression()
        }

        sourceSecond.observeInt { i: Int ->
            mathModel.setMathChannelB(i)
            mathModel.updateMathExpression()
        }

        operator.observeInt { i: Int ->
            mathModel.setMathPosition(i)
            mathModel.updateMathExpression()
        }

        mathUnit.observeInt { i: Int ->
            mathModel.setCurrentScale(i)
        }

        // The controller emits ScaleEvent values back into mathOutput, so this observer and that
        // event form a loop. ObservableInt notifies only when the value actually changes, which
        // ends the loop after one pass.
        mathOutput.observeInt { i: Int ->
            mathModel.emitScaleChanged(i)
        }

        fftSource.observeInt { i: Int ->
            mathModel.setFftSourceChannel(i)
        }

        fftWindow.observeInt { i: Int ->
            mathModel.setFftPosition(i)
        }

        fftCenter.observeInt { i: Int ->
            mathModel.setFftDisplayMode(i)


        }

        mathType.observeObject(callback = {//切换数学运算和FFT的时候
            mathModel.setMathType(it)
        })

        mathScale.observeInt {
            mathModel.setSettingsValue(it)
        }
        // Controller events drive the fields back. SwitchEvent is deliberately ignored here, and
        // unknown events fall through to the empty else branch.
        mathModel.subscribe(object : ChangeListener<MathEvent> {
            override fun onChanged(type: MathEvent) {
                when (type) {
                    is MathEvent.SwitchEvent -> {
                    }
                    is MathEvent.ReloadEvent -> {
                        refresh(type.reloadType)
                    }
                    is MathEvent.VoltBaseEvent -> {
                        // Writing the same value the controller just reported does not fire
                        // mathUnit's observer again, because ObservableInt skips unchanged values.
                        mathUnit.set(type.voltBase)
                    }
                    is MathEvent.ScaleEvent -> {
                        mathOutput.set(type.scale)
                    }
                    else -> {}
                }
            }
        })
        // Loads every group of fields from the controller so the panel reflects the state left by
        // earlier sessions.
        refresh(ReloadType.ALL)
    }

    /**
     * Evaluated on each read from the controller's stepDown result, and likewise isMathEnabled
     * from stepUp.
     */
    val isFftEnabled: Boolean
        get() = mathModel.stepDown()

    val isMathEnabled: Boolean
        get() = mathModel.stepUp()

    /**
     * Copies one group of controller values into the fields. ALL covers the FFT, MATH and OTHER
     * groups together.
     */
    private fun refresh(type: ReloadType) {
        when (type) {
            ReloadType.ALL -> {
                println("getSwitch1 ${mathModel.isSwitchOn} $type")
                fftSource.set(mathModel.fftChannel)
                fftWindow.set(mathModel.fftOffset)
                fftCenter.set(mathModel.fftZoomIndex)

                sourceFirst.set(mathModel.mathChannelA)
                sourceSecond.set(mathModel.mathChannelB)
                operator.set(mathModel.mathOffset)

                // In ALL the switch is set before mathType, so if the switch observer fires and
                // sets mathType, the following line writes the same value and triggers no further
                // callback.
                switchOn.set(mathModel.isSwitchOn)
                mathType.set(mathModel.mathType)
                mathScale.set(mathModel.settingsState)
            }
            ReloadType.FFT -> {
                fftSource.set(mathModel.fftChannel)
                fftWindow.set(mathModel.fftOffset)
                fftCenter.set(mathModel.fftZoomIndex)
            }
            ReloadType.MATH -> {
                sourceFirst.set(mathModel.mathChannelA)
                sourceSecond.set(mathModel.mathChannelB)
                operator.set(mathModel.mathOffset)
            }
            ReloadType.OTHER -> {
                switchOn.set(mathModel.isSwitchOn)
                mathType.set(mathModel.mathType)
                mathScale.set(mathModel.settingsState)
            }
        }
    }
}
