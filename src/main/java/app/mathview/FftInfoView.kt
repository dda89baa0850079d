/*
 * Shows the FFT readout in a TextView, driven by the FFT plugin and the runtime configuration. In
 * init it chains its handler after any event callback already on the plugin, adds a visibility
 * listener, and subscribes to RuntimeConfig to move the label when the graph mode changes. Each
 * view change is posted to rootView, so it runs on the UI thread whichever thread delivered the
 * event.
 */
package app.mathview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import app.chart.ChangeListener
import com.brinodex.vds.launch.R
import com.brinodex.base.GraphMode
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import dsp.PluginMessage

@SuppressLint("NotifyDataSetChanged")
class FftInfoView(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val rootView: View,
) {
    private val fftInfoText: TextView = rootView.findViewById(R.id.fft_info_textView)
    init {
        val fftPlugin = ScopeManager.vdsInstrument.pluginManager.fftPlugin
        // The callback already set is captured and called first, so adding this handler still
        // passes every message to it.
        val previous = fftPlugin.getEventCallback()
        fftPlugin.setEventCallback { msg ->
            previous?.accept(msg)
            onFftFormat(msg)
        }
        fftPlugin.setListener { visible ->
            onVisibilityChanged(visible)
        }
        RuntimeConfig.subscribe(object :ChangeListener<RuntimeConfig.RuntimeConfigType> {
            override fun onChanged(type: RuntimeConfig.RuntimeConfigType) {
                if(type == RuntimeConfig.RuntimeConfigType.GraphMode) {
                    rootView.post {
                        val layoutParams = fftInfoText.layoutParams as ViewGroup.MarginLayoutParams
                        if(RuntimeConfig.graphMode == GraphMode.Normal) {
                            // Margins are in pixels: 55 in Normal mode and 275 in any other graph
                            // mode.
                            layoutParams.topMargin = 55
                        } else {
                            layoutParams.topMargin = 275
                        }
                        // Changing layoutParams fields in place takes effect only after a new
                        // layout pass.
                        fftInfoText.requestLayout()
                    }
                }
            }
        })
    }

    private fun onFftFormat(msg: PluginMessage) {
        if (msg is PluginMessage.TextMessage){
            // The labels are looked up before posting, so the posted block only formats and sets
            // the text.
            val fftDc = context.getString(R.string.fftDc)
            val fftFreq=context.getString(R.string.fftFreq)
            val fftAmp=context.getString(R.string.fftAmp)
            rootView.post {
                updateText(msg, fftDc, fftFreq, fftAmp)
            }
        }
    }

    private fun onVisibilityChanged(visible: Boolean) {
        rootView.post {
            applyVisibility(visible)
        }
    }

    // the message text is a format filled with the DC, frequency and amplitude labels
    private fun updateText(msg: PluginMessage, fftDc: String, fftFreq: String, fftAmp: String) {
        // The cast holds because only onFftFormat posts this call, after its TextMessage check;
        // labels fill the format in the order DC, frequency, amplitude.
        fftInfoText.text = String.format((msg as PluginMessage.TextMessage).text,fftDc,fftFreq,fftAmp)
    }

    private fun applyVisibility(visible: Boolean) {
        // INVISIBLE, not GONE, keeps the label's space, so hiding it does not move the views
        // around it.
        fftInfoText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
