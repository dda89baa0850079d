/*
 * Holds one reference for each kind of main-screen dialog or panel, and pairs a show method with a
 * dismiss method for each kind. Every show method builds a fresh instance and stores it in its
 * field. It then passes any data to the instance and displays it through the shared fragment
 * manager under the tag "MainActivity". Display uses either a plain show or showAt at a pixel
 * position read from dimension resources. The matching dismiss method closes that instance and
 * clears the field, while dismissAll closes every held instance at once.
 */
package com.brinodex.vds.launch.mainActivity

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.FragmentManager
import app.panel.CustomKeyboardConfig
import app.panel.RadixKeyboardConfig
import app.panel.ScaleRulerConfig
import app.radix.keyboard.RadixKeyboardData
import app.radix.keyboard.RadixKeyboardFragment
import app.scale.TriggerScaleRulerFragment
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.automotive.AutoMotiveImageDialog
import com.brinodex.vds.launch.help.HelpDialog
import com.brinodex.vds.launch.measure.MeasureDelayDialog
import com.brinodex.vds.launch.measure.PhaseSelectFragment
import com.brinodex.vds.launch.torvitia.TorviTiaDialog
import com.brinodex.vds.launch.record.RecordSaveDialog
import com.brinodex.vds.launch.ref.ReferenceDialog
import com.brinodex.vds.widget.AwaitDialog
import com.brinodex.vds.widget.DeleteWaveformDialog
import com.brinodex.vds.widget.SaveMailDialog
import com.brinodex.vds.widget.SaveWaveformDialog
import com.brinodex.vds.widget.ShareWaveformDialog
import customkeyboard.ChannelAddHelper
import customkeyboard.CustomKeyboardData

/**
 * Shows and dismisses the dialogs and panels of the main screen, keeping each one until it is dismissed.
 */
class MainActivityFragments(private val context: Context, private val fragmentManager: FragmentManager) {
    /**
     * Each field holds the instance last built by its show method. It is null before the first
     * show and again after the matching single dismiss method runs.
     */
    private var referenceDialog: ReferenceDialog? = null

    private var scaleRulerFragment: TriggerScaleRulerFragment? = null
    private var measureDelayDialog: MeasureDelayDialog? = null
    private var phaseSelectFragment: PhaseSelectFragment? = null
    private var radixKeyboardFragment: RadixKeyboardFragment? = null
    private var channelAddHelper: ChannelAddHelper? = null
    private var torviTiaDialog: TorviTiaDialog? = null
    private var helpDialog: HelpDialog? = null
    private var autoMotiveImageDialog: AutoMotiveImageDialog? = null
    private var recordSaveDialog: RecordSaveDialog? = null
    private var saveWaveformDialog: SaveWaveformDialog? = null
    private var deleteWaveformDialog: DeleteWaveformDialog? = null
    private var shareWaveformDialog: ShareWaveformDialog? = null
    private var saveMailDialog: SaveMailDialog? = null

    private var awaitDialog: AwaitDialog? = null

    /**
     * The path and save mode are set before show is called. Calling this again replaces the held
     * reference without dismissing an earlier dialog, so only the newest one is reached by
     * dismissRecord.
     */
    fun showRecord(recordFilePath: String, saveMode: Int) {
        val fm = RecordSaveDialog()
        this.recordSaveDialog = fm
        fm.setRecordFilePath(recordFilePath)
        fm.setSaveMode(saveMode)
        fm.show(fragmentManager, "MainActivity")
    }

    fun showReference(selectedIndex: Int) {
        val t = ReferenceDialog()
        this.referenceDialog = t
        // getDimension returns the resource in pixels as a float, and toInt truncates it; for
        // example, 750.6 would become 750. The two values become the x and y passed to showAt.
        t.showAt(
            context.resources.getDimension(R.dimen.x750).toInt(),
            context.resources.getDimension(R.dimen.y125).toInt(),
            fragmentManager,
            "MainActivity"
        )
        // The selected index is set only after showAt has been called, unlike the other show
        // methods, which configure before display.
        t.setSelectedIndex(selectedIndex)
    }

    fun showScreenshot() {
        val t = SaveWaveformDialog()
        this.saveWaveformDialog = t
        t.showAt(
            context.resources.getDimension(R.dimen.x700).toInt(),
            context.resources.getDimension(R.dimen.y800).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showConfig(config: ScaleRulerConfig) {
        val fm = TriggerScaleRulerFragment()
        this.scaleRulerFragment = fm
        // The initial value, time limits, title and listener are copied out of the config before
        // showAt is called.
        fm.setInitValue(config.valueL, config.timeMin, config.timeMax, config.titleText, config.listener)
        fm.showAt(
            context.resources.getDimension(R.dimen.x400).toInt(),
            context.resources.getDimension(R.dimen.y450).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showFileList(filePathList: ArrayList<String>) {
        // The list is passed through the constructor, not a setter; showFileView builds
        // ShareWaveformDialog the same way.
        val t = DeleteWaveformDialog(filePathList)
        this.deleteWaveformDialog = t
        t.show(fragmentManager, "MainActivity")
    }

    /**
     * Dismisses each non-null held instance in field order but leaves the fields set. The single
     * dismiss methods therefore still see the old instances afterwards and call dismiss on them
     * again.
     */
    fun dismissAll() {
        referenceDialog?.dismiss()

        scaleRulerFragment?.dismiss()
        measureDelayDialog?.dismiss()
        phaseSelectFragment?.dismiss()
        radixKeyboardFragment?.dismiss()
        channelAddHelper?.dismiss()
        torviTiaDialog?.dismiss()

        helpDialog?.dismiss()
        autoMotiveImageDialog?.dismiss()

        recordSaveDialog?.dismiss()
        saveWaveformDialog?.dismiss()
        deleteWaveformDialog?.dismiss()
        shareWaveformDialog?.dismiss()
        saveMailDialog?.dismiss()
        awaitDialog?.dismiss()
    }

    /**
     * Each single dismiss method closes one held instance and sets its field to null, so a second
     * call does nothing. The null-safe call also makes it a no-op when nothing was shown.
     */
    fun dismissAutomotive() {
        autoMotiveImageDialog?.dismiss()
        autoMotiveImageDialog = null
    }

    fun dismissTipFragment() {
        awaitDialog?.dismiss()
        awaitDialog = null
    }

    /**
     * Pairs with showTimeScale, so it closes the ChannelAddHelper rather than a scale ruler.
     */
    fun dismissTimeScale() {
        channelAddHelper?.dismiss()
        channelAddHelper = null
    }

    fun dismissFileList() {
        deleteWaveformDialog?.dismiss()
        deleteWaveformDialog = null
    }

    fun dismissHelp() {
        helpDialog?.dismiss()
        helpDialog = null
    }

    fun dismissFilePreview() {
        saveMailDialog?.dismiss()
        saveMailDialog = null
    }

    fun dismissMeasure() {
        measureDelayDialog?.dismiss()
        measureDelayDialog = null
    }

    /**
     * Pairs with showMeasureStats, which holds a PhaseSelectFragment.
     */
    fun dismissMeasureStats() {
        phaseSelectFragment?.dismiss()
        phaseSelectFragment = null
    }

    fun dismissTorviTia() {
        torviTiaDialog?.dismiss()
        torviTiaDialog = null
    }

    /**
     * Pairs with showScale, which holds a RadixKeyboardFragment; the ruler from showConfig is
     * closed by dismissConfig instead.
     */
    fun dismissScale() {
        radixKeyboardFragment?.dismiss()
        radixKeyboardFragment = null
    }

    fun dismissRecord() {
        recordSaveDialog?.dismiss()
        recordSaveDialog = null
    }

    fun dismissReference() {
        referenceDialog?.dismiss()
        referenceDialog = null
    }

    fun dismissScreenshot() {
        saveWaveformDialog?.dismiss()
        saveWaveformDialog = null
    }

    fun dismissConfig() {
        scaleRulerFragment?.dismiss()
        scaleRulerFragment = null
    }

    fun dismissFileView() {
        shareWaveformDialog?.dismiss()
        shareWaveformDialog = null
    }

    /**
     * The bitmap is set on the dialog before it is shown.
     */
    fun showAutomotive(bmp: Bitmap) {
        val fm = AutoMotiveImageDialog()
        this.autoMotiveImageDialog = fm
        fm.setBitmap(bmp)

        fm.showAt(
            context.resources.getDimension(R.dimen.x500).toInt(),
            context.resources.getDimension(R.dimen.y200).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    /**
     * Uses a plain show without a position, as do the record, file list, file view and file
     * preview dialogs.
     */
    fun showTipFragment() {
        val t = AwaitDialog()
        awaitDialog = t
        t.show(fragmentManager, "MainActivity")
    }

    fun showTimeScale(acqConfig: CustomKeyboardConfig) {
        val fm = ChannelAddHelper()
        this.channelAddHelper = fm
        // The four config values are repacked into a CustomKeyboardData in the same order. The
        // commit callback travels with them, so input is reported through
        // acqConfig.onCustomKeyboardCommit rather than through this class.
        fm.setConfig(
            CustomKeyboardData(
                acqConfig.editMode,
                acqConfig.maxLength,
                acqConfig.initValue,
                acqConfig.onCustomKeyboardCommit
            )
        )
        // x is passed as 0, and only y is read from resources; showScale uses the same position.
        fm.showAt(
            0,
            context.resources.getDimension(R.dimen.y960).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showFileView(filePathList: ArrayList<String>) {
        val t = ShareWaveformDialog(filePathList)
        this.shareWaveformDialog = t
        t.show(fragmentManager, "MainActivity")
    }

    fun showHelp(url: String) {
        val t = HelpDialog()
        this.helpDialog = t
        t.setHelpUrl(url)
        t.showAt(
            context.resources.getDimension(R.dimen.x850).toInt(),
            context.resources.getDimension(R.dimen.y450).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    /**
     * The file path goes to the SaveMailDialog constructor; dismissFilePreview closes it.
     */
    fun showFilePreview(filePath: String) {
        val t = SaveMailDialog(filePath)
        this.saveMailDialog = t
        t.show(fragmentManager, "MainActivity")
    }

    /**
     * showMeasure, showMeasureStats, showTorviTia and showConfig all use the x400 and y450
     * dimensions, so these panels open at the same spot.
     */
    fun showMeasure() {
        val fm = MeasureDelayDialog()
        this.measureDelayDialog = fm
        fm.showAt(
            context.resources.getDimension(R.dimen.x400).toInt(),
            context.resources.getDimension(R.dimen.y450).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showMeasureStats() {
        val fm = PhaseSelectFragment()
        this.phaseSelectFragment = fm
        fm.showAt(
            context.resources.getDimension(R.dimen.x400).toInt(),
            context.resources.getDimension(R.dimen.y450).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showTorviTia() {
        val t = TorviTiaDialog()
        this.torviTiaDialog = t
        t.showAt(
            context.resources.getDimension(R.dimen.x400).toInt(),
            context.resources.getDimension(R.dimen.y450).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }

    fun showScale(scaleConfig: RadixKeyboardConfig) {
        val fm = RadixKeyboardFragment()
        this.radixKeyboardFragment = fm
        // initValueL and the committer are passed into RadixKeyboardData unchanged before showAt
        // is called.
        fm.setData(
            RadixKeyboardData(
                scaleConfig.editMode,
                scaleConfig.maxLength,
                scaleConfig.initValueL,
                scaleConfig.radixKeyboardCommitter
            )
        )
        fm.showAt(
            0,
            context.resources.getDimension(R.dimen.y960).toInt(),
            fragmentManager,
            "MainActivity"
        )
    }
}
