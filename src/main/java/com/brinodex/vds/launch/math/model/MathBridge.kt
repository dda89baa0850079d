/*
 * Relays math computation results from the math plugin to this publisher's subscribers, but only
 * while the shared MathController reports math mode rather than FFT.
 */
package com.brinodex.vds.launch.math.model

import app.chart.Publisher
import com.brinodex.plugin.math.MathComputeResult
import com.brinodex.plugin.math.MathPlugin
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.scope.ScopeManager

object MathBridge : Publisher<MathComputeResult>() {
    private object PluginProvider : () -> MathPlugin {
        override fun invoke(): MathPlugin {
            return ScopeManager.vdsInstrument.pluginManager.mathPlugin
        }
    }

    private val pluginLazy = lazy(PluginProvider)
    private val mathPlugin: MathPlugin get() = pluginLazy.value
    /**
     * Declared before the init block so it is already set when the calibration subscription can
     * call onMathUpdate.
     */
    val controller: MathController = MathController.getInstance()

    init {
        mathPlugin.subscribeCalibration {
            onMathUpdate(it)
        }
    }

    private fun onMathUpdate(v: MathComputeResult) {
        if (controller.mathType == MATHTYPE.MATH) {
            notifySubscribers(v)
        }
    }
}
