/*
 * Builds the math/FFT menu tab and ties its selectors to fields of a MathViewModel. Each tag-flow
 * selector stores the first selected position in a view-model field, and each radio group turns a
 * button id into 0 or 1. setActive(true) reads those fields back to restore the selections and the
 * visible panel. updateMathType shows the math or the FFT panel according to mathType.
 */
package app.mathview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.LayoutTextAdapter
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.math.vm.MathViewModel
import com.zhy.view.flowlayout.TagFlowLayout

class MathMenuView(
    private val context: Context,
    viewModelStoreOwner: ViewModelStoreOwner,
    private val braveRenVM: MathViewModel
) : MainMenuTab() {
    // view-model value -> radio button id
    private val fftFormatIds = mapOf(
        0 to R.id.fft_format_line,
        1 to R.id.fft_format_db)
    /**
     * mathScale value to radio id (0 center, 1 zero); used only by setActive to restore the check.
     */
    private val baseModeIds = mapOf(
        0 to R.id.math_base_center,
        1 to R.id.math_base_zero)

    /**
     * Selectors store list positions, so choosing CH3 stores 2.
     */
    private val channelNames = listOf("CH1","CH2","CH3","CH4")
    private val signNames = listOf("+","-","*","/")
    /**
     * The order fixes the index written to fftCenter: 0 rectangle, 1 Hamming, 2 Blackman, 3
     * Hanning.
     */
    private val windowNames = listOf(
        context.getString(R.string.fftRectangle),
        context.getString(R.string.fftHamming),
        context.getString(R.string.fftBlackman),
        context.getString(R.string.fftHanning),
    )

    override val view: FrameLayout

    private val source1Layout: TagFlowLayout
    private val signLayout: TagFlowLayout
    private val source2Layout: TagFlowLayout
    private val formatGroup: RadioGroup
    private val fftSourceLayout: TagFlowLayout
    private val windowLayout: TagFlowLayout
    private val mathPanel: LinearLayout
    private val fftPanel: LinearLayout
    private val baseGroup: RadioGroup
    init {
        val inflate = LayoutInflater.from(context)
        view = FrameLayout(context)
        // With a non-null root, inflate attaches the layout to view and returns view, so the
        // lookups below search the inflated content.
        val rootContent: View = inflate.inflate(R.layout.channel_menu_osc_math, view)

        val math_sourceAdapter = LayoutTextAdapter(context, channelNames, R.layout.channel_math_textview)
        source1Layout = rootContent.findViewById<TagFlowLayout>(R.id.math_source1)
        source1Layout.setAdapter(math_sourceAdapter)
        // firstOrNull skips an empty selection, so clearing a tag leaves the stored value
        // unchanged.
        source1Layout.setOnSelectListener { selectPositions->
            selectPositions.firstOrNull()?.let{
                braveRenVM.sourceFirst.set(it)
            }
        }

        val signAdapter = LayoutTextAdapter(context, signNames, R.layout.channel_math_textview)
        signLayout = rootContent.findViewById<TagFlowLayout>(R.id.math_sign)
        signLayout.setAdapter(signAdapter)
        signLayout.setOnSelectListener { selectPositions->
            selectPositions.firstOrNull()?.let{
                braveRenVM.operator.set(it)
            }
        }

        val source2Adapter = LayoutTextAdapter(context, channelNames, R.layout.channel_math_textview)
        source2Layout = rootContent.findViewById<TagFlowLayout>(R.id.math_source2)
        source2Layout.setAdapter(source2Adapter)
        source2Layout.setOnSelectListener { selectPositions->
            selectPositions.firstOrNull()?.let{
                braveRenVM.sourceSecond.set(it)
            }
        }

        formatGroup = rootContent.findViewById<RadioGroup>(R.id.fft_formatrg)
        formatGroup.setOnCheckedChangeListener { group, checkedId ->
            onFormatChecked(group, checkedId)
        }

        val fftSourceAdapter = LayoutTextAdapter(context, channelNames, R.layout.channel_fft_textview)
        fftSourceLayout = rootContent.findViewById<TagFlowLayout>(R.id.fft_source)
        fftSourceLayout.setAdapter(fftSourceAdapter)
        // The FFT source selector stores its position in fftWindow, and setActive restores it from
        // there.
        fftSourceLayout.setOnSelectListener { selectPositions->
            selectPositions.firstOrNull()?.let{
                braveRenVM.fftWindow.set(it)
            }
        }

        val windowAdapter = LayoutTextAdapter(context, windowNames, R.layout.channel_fft_textview)
        windowLayout = rootContent.findViewById<TagFlowLayout>(R.id.fft_window)
        windowLayout.setAdapter(windowAdapter)
        // The window selector stores its position in fftCenter, read back by setActive.
        windowLayout.setOnSelectListener { selectPositions->
            selectPositions.firstOrNull()?.let{
                braveRenVM.fftCenter.set(it)
            }
        }

        mathPanel = rootContent.findViewById<LinearLayout>(R.id.channel_math)
        fftPanel = rootContent.findViewById<LinearLayout>(R.id.channel_fft)
        rootContent.findViewById<TextView>(R.id.math_wave_title).setOnClickListener { onWaveTitleClick(it) }
        rootContent.findViewById<TextView>(R.id.math_fft_title).setOnClickListener { onFftTitleClick(it) }

        baseGroup = rootContent.findViewById<RadioGroup>(R.id.math_base_rg)
        baseGroup.setOnCheckedChangeListener { group, checkedId ->
            onBaseChecked(group, checkedId)
        }

        // Called last because setActive reads every selector and group assigned above.
        setActive(true)
    }

    private fun onWaveTitleClick(v: View){
        // The check skips a set and panel refresh when MATH is already chosen.
        if(braveRenVM.mathType.get()!=MATHTYPE.MATH){
            braveRenVM.mathType.set(MATHTYPE.MATH)
            updateMathType()
        }
    }

    private fun onFftTitleClick(v: View){
        if(braveRenVM.mathType.get()!=MATHTYPE.FFT){
            braveRenVM.mathType.set(MATHTYPE.FFT)
            updateMathType()
        }
    }

    private fun onBaseChecked(group: RadioGroup, checkedId: Int) {
        // Ids not listed, such as -1 when the group is cleared, leave mathScale unchanged.
        when(checkedId){
            R.id.math_base_center-> braveRenVM.mathScale.set(0)
            R.id.math_base_zero-> braveRenVM.mathScale.set(1)
        }
    }

    private fun onFormatChecked(group: RadioGroup, checkedId: Int) {
        when(checkedId){
            // fftSource takes 0 for line and 1 for dB, the keys of fftFormatIds, so setActive can
            // check the same button again.
            R.id.fft_format_line-> braveRenVM.fftSource.set(0)
            R.id.fft_format_db-> braveRenVM.fftSource.set(1)
        }
    }

    /**
     * Nothing happens when active is false; the views keep their state.
     */
    override fun setActive(active: Boolean) {
        if(active){
            updateMathType()
            source1Layout.adapter.setSelectedList(braveRenVM.sourceFirst.get())
            source2Layout.adapter.setSelectedList(braveRenVM.sourceSecond.get())
            signLayout.adapter.setSelectedList(braveRenVM.operator.get())

            // A stored value with no entry, such as 2, gives null, so the group stays as it is;
            // check also fires onFormatChecked, which writes the same value back.
            fftFormatIds[braveRenVM.fftSource.get()]?.apply { formatGroup.check(this) }
            windowLayout.adapter.setSelectedList(braveRenVM.fftCenter.get())
            // fftSourceLayout is restored from fftWindow, matching its listener.
            fftSourceLayout.adapter.setSelectedList(braveRenVM.fftWindow.get())

            // As with the format group, check calls onBaseChecked, which stores the same mathScale
            // again.
            baseModeIds[braveRenVM.mathScale.get()]?.apply { baseGroup.check(this) }
        }
    }

    fun updateMathType(){
        println("mathtype:${braveRenVM.mathType.get()}")
        // Any other mathType value leaves both panels as they are.
        when(braveRenVM.mathType.get()){
            MATHTYPE.MATH->{
                mathPanel.visibility=View.VISIBLE
                fftPanel.visibility=View.GONE
            }
            MATHTYPE.FFT->{
                mathPanel.visibility=View.GONE
                fftPanel.visibility=View.VISIBLE
            }
        }
    }
}
