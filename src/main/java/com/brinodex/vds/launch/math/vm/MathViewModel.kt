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

    val fftLabel: String
        get() = mathModel.getmfftLabel

    val mathLabel: String
        get() = mathModel.getMathLabel


    private val scopeModel: ScopeDevice = ScopeManager.getScopeInstrument()

    val mathType = ObservableField<MATHTYPE>()

    val mathModel: MathController = MathController.getInstance()

    init {

        // Runs before any observer is attached, so switchOn still holds its default false here;
        // the stored switch state only arrives with refresh(ALL) at the end of init.
        RuntimeConfig.setChannelEnabled(
            ChannelType.Math,
            switchOn.get()
        ) // 面板初始化的时候保证 回显时的通道显示和面板开关保持一致


        switchOn.observeBoolean {
            println("switch onchange $it")
            mathModel.switch1 = it
            // The type is re-read after the switch is written, so mathType follows whatever the
            // controller reports for the new switch state.
            mathType.set(mathModel.getType)
            RuntimeConfig.setChannelEnabled(ChannelType.Math, it)
        }

        sourceFirst.observeInt { i: Int ->
            mathModel.SourseA = i
            // Source and operator changes recompute at once through update(); unit, scale and FFT
            // fields below only store the value.
            mathModel.update()
        }

        sourceSecond.observeInt { i: Int ->
            mathModel.SourseB = i
            mathModel.update()
        }

        operator.observeInt { i: Int ->
            mathModel.position = i
            mathModel.update()
        }

        mathUnit.observeInt { i: Int ->
            mathModel.scale = i
        }

        // Goes through updateScale rather than a plain field write.
        mathOutput.observeInt { i: Int ->
            mathModel.updateScale(i)
        }

        fftSource.observeInt { i: Int ->
            mathModel.fftSourse = i
        }

        fftWindow.observeInt { i: Int ->
            mathModel.fftposition = i
        }

        fftCenter.observeInt { i: Int ->
            mathModel.fftScale = i


        }

        mathType.observeObject(observer = {//切换数学运算和FFT的时候
            mathModel.onTypeChange(it)
        })

        mathScale.observeInt {
            mathModel.setting_int = it
        }
        // Events write back into the observables, which fire the observers above and call into the
        // controller again; set() with an unchanged value does not notify, so repeated values stop
        // there.
        mathModel.subscribe(object : ChangeListener<MathEvent> {
            override fun onChanged(type: MathEvent) {
                when (type) {
                    is MathEvent.SwitchEvent -> {
                    }
                    is MathEvent.ReloadEvent -> {
                        refresh(type.reloadType)
                    }
                    is MathEvent.VoltBaseEvent -> {
                        mathUnit.set(type.VoltBase)
                    }
                    is MathEvent.ScaleEvent -> {
                        mathOutput.set(type.scale)
                    }
                }
            }
        })
        // Called after all observers and the subscription exist, so the loaded values flow back
        // into the controller through the observers.
        refresh(ReloadType.ALL)
    }

    val isFftEnabled: Boolean
        get() = mathModel.getStepDown

    val isMathEnabled: Boolean
        get() = mathModel.getStepUp

    private fun refresh(type: ReloadType) {
        when (type) {
            ReloadType.ALL -> {
                println("getSwitch1 ${mathModel.getSwitch1} $type")
                fftSource.set(mathModel.getFftSourse)
                fftWindow.set(mathModel.getFftOffset)
                fftCenter.set(mathModel.getFftZoomIndex)

                sourceFirst.set(mathModel.getMathChannelA)
                sourceSecond.set(mathModel.getMathChannelB)
                operator.set(mathModel.getMathOffset)

                // The switch observer also sets mathType; the explicit set below still covers the
                // case where the switch value did not change.
                switchOn.set(mathModel.getSwitch1)
                mathType.set(mathModel.getType)
                mathScale.set(mathModel.getSetting_int)
            }
            ReloadType.FFT -> {
                fftSource.set(mathModel.getFftSourse)
                fftWindow.set(mathModel.getFftOffset)
                fftCenter.set(mathModel.getFftZoomIndex)
            }
            ReloadType.MATH -> {
                sourceFirst.set(mathModel.getMathChannelA)
                sourceSecond.set(mathModel.getMathChannelB)
                operator.set(mathModel.getMathOffset)
            }
            ReloadType.OTHER -> {
                switchOn.set(mathModel.getSwitch1)
                mathType.set(mathModel.getType)
                mathScale.set(mathModel.getSetting_int)
            }
        }
    }
}
