/*
 * A ConstraintLayout that shows the trigger source with up and down arrow buttons and a type
 * label, and turns vertical drags into holdoff changes. triggerLevelVM must be assigned before
 * bind(), which installs the touch and click listeners and observes sourceIndex and levelMode.
 * Clicks step sourceIndex cyclically from 0 up to level - 1, and each arrow shows the channel its
 * next press would select. Icon and label updates are posted to the views' queues, so they run
 * after the current callback returns.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import app.ui.observeInt
import app.ui.observeObject

class TriggerLevelView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Property initializers, including the inflation of baseView, run before this body, so
        // these lookups find the inflated children.
        sourceDownButton = baseView.findViewById(R.id.trigger_source_down)
        sourceUpButton = baseView.findViewById(R.id.trigger_source_up)
        typeInfoText = baseView.findViewById(R.id.trigger_level_Type_Info)
        levelInfo = context.getString(R.string.common_trigger_level)
    }

    private val levelInfo: String

    /**
     * The anchor of the current drag. It moves only after a move larger than the dead zone is
     * applied.
     */
    var lastPoint: Point = Point()
    var currentPoint = Point()

    private val baseView: View =
        LayoutInflater.from(context).inflate(R.layout.trigger_level_view_base, this)

    /**
     * One drawable per channel, indexed by source index; the down icon keeps its index below
     * level.
     */
    private val upIds: List<Int> =
        listOf(R.drawable.ch1_up, R.drawable.ch2_up, R.drawable.ch3_up, R.drawable.ch4_up)
    private val downIds: List<Int> =
        listOf(R.drawable.ch1_down, R.drawable.ch2_down, R.drawable.ch3_down, R.drawable.ch4_down)

    private val typeInfoText: TextView
    private val sourceUpButton: ImageView
    private val sourceDownButton: ImageView

    /**
     * Collects every pointer's position, truncated to whole pixels, with the first pointer at
     * position 0.
     */
    private fun getMotionEventPoints(event: MotionEvent): List<Point> {
        val points = mutableListOf<Point>()
        for (i in 0 until event.pointerCount) {
            points += Point(event.getX(i).toInt(), event.getY(i).toInt())
        }
        return points
    }

    /**
     * Shifts each point by this view's left and top. Only differences between two points are used,
     * so the offset cancels.
     */
    private fun toLocalPoints(points: List<Point>) =
        points.map { Point(it.x - left, it.y - top) }

    lateinit var triggerLevelVM: TriggerDetailViewModel

    // A vertical drag changes the holdoff in proportion to the distance moved relative to the view height.
    private fun onTouchDrag(view: View, event: MotionEvent): Boolean {
        val e = getMotionEventPoints(event)
        // ACTION_MASK strips the pointer-index bits, so extra finger downs and ups fall into the
        // else branch.
        val actionEvent = event.action and MotionEvent.ACTION_MASK
        when (actionEvent) {

            MotionEvent.ACTION_MOVE -> {
                val localPoints = toLocalPoints(e)
                currentPoint = localPoints[0]
                val y = lastPoint.y - currentPoint.y
                // Moves of 3 px or less are ignored without moving the anchor, so slow drags add
                // up until they pass the threshold. Example: height 300 and a 30 px upward drag
                // give yPie 0.1. With holdoffValue 1000, the holdoff is adjusted by 100. Dragging
                // downward gives a negative change, and toInt truncates toward zero.
                if (Math.abs(y) > 3) {
                    val yPie = y.toFloat() / height
                    val holdOff = yPie * triggerLevelVM.holdoffValue
                    triggerLevelVM.adjustHoldoff((holdOff).toInt())
                    lastPoint = currentPoint

                }


            }
            MotionEvent.ACTION_DOWN -> {
                val localPoints = toLocalPoints(e)
                lastPoint = localPoints[0]
            }
            else -> {
            }
        }
        // Reports a click on every handled touch event. Returning true consumes the whole gesture,
        // so move events keep arriving.
        baseView.performClick()
        return true
    }

    private fun onUpClick(view: View) {
        // Steps back one source. From index 0 it wraps to level - 1, the last available source.
        if (triggerLevelVM.sourceIndex.get() > 0) {
            triggerLevelVM.sourceIndex.set(triggerLevelVM.sourceIndex.get() - 1)
        } else {
            triggerLevelVM.sourceIndex.set(triggerLevelVM.level - 1)
        }

    }

    private fun onDownClick(view: View) {
        // Steps forward one source and wraps to 0 from the last. Example: with level 4, index 3
        // goes to 0.
        if (triggerLevelVM.sourceIndex.get() + 1 >= triggerLevelVM.level) {
            triggerLevelVM.sourceIndex.set(0)
        } else {
            triggerLevelVM.sourceIndex.set(triggerLevelVM.sourceIndex.get() + 1)
        }


    }

    private fun setSourceDownBtIcon(sourceDownBt: ImageView) {

        // Posting defers the update until the view's queue runs, after the caller has finished.
        sourceDownBt.post {
            updateDownIcon(sourceDownBt)
        }

    }

    private fun updateDownIcon(sourceDownBt: ImageView) {
        // Shows the source the next down press selects: index + 1, or the first channel when
        // wrapping.
        if (triggerLevelVM.sourceIndex.get() + 1 >= triggerLevelVM.level) {
            sourceDownBt.setImageResource(downIds[0])
        } else {

            sourceDownBt.setImageResource(downIds[triggerLevelVM.sourceIndex.get() + 1])
        }

    }

    private fun setSourceUpBtIcon(sourceUpBt: ImageView) {
        sourceUpBt.post {
            updateUpIcon(sourceUpBt)
        }
    }

    private fun updateUpIcon(sourceUpBt: ImageView) {
        // Shows the source the next up press selects. At index 0 it shows the last drawable in
        // upIds.
        if (triggerLevelVM.sourceIndex.get() > 0) {
            sourceUpBt.setImageResource(upIds[triggerLevelVM.sourceIndex.get() - 1])
        } else {
            sourceUpBt.setImageResource(upIds[upIds.lastIndex])
        }

    }

    private fun refreshIcons() {
        setSourceUpBtIcon(sourceUpButton)
        setSourceDownBtIcon(sourceDownButton)
        typeInfoText.post {
            updateTypeInfo()
        }
    }

    private fun updateTypeInfo() {
        var selection = triggerLevelVM.levelMode.get()
        // A CAN selection shows its signal type name, LIN shows the bus name and NoneSelection
        // shows the default level text. Any other value leaves the label unchanged.
        when (selection) {
            is DecodeSelection.BusCanSelection -> {
                when (selection.busType) {
                    BusType.LIN -> typeInfoText.text = selection.busType.name
                    BusType.CAN -> {
                        typeInfoText.text = selection.cansType.name
                    }
                    else -> {
                    }
                }

            }
            is DecodeSelection.BusCanPreset -> {
                when (selection.busType) {
                    BusType.LIN -> typeInfoText.text = selection.busType.name
                    BusType.CAN -> {
                        typeInfoText.text = selection.cansType.name
                    }
                    else -> {
                    }
                }
            }
            DecodeSelection.NoneSelection -> {
                typeInfoText.text = levelInfo
            }
            else -> {
            }
        }
    }

    /**
     * triggerLevelVM must already be assigned, because the lateinit property is read here and in
     * every listener.
     */
    fun bind() {
        baseView.setOnTouchListener { view, event ->
            onTouchDrag(
                view,
                event
            )
        }
        setSourceUpBtIcon(sourceUpButton)
        setSourceDownBtIcon(sourceDownButton)
        sourceUpButton.setOnClickListener { view -> onUpClick(view) }
        sourceDownButton.setOnClickListener { view -> onDownClick(view) }
        // Source changes redraw only the arrows; levelMode changes below also redraw the type
        // label.
        triggerLevelVM.sourceIndex.observeInt {
            setSourceUpBtIcon(sourceUpButton)
            setSourceDownBtIcon(sourceDownButton)
        }
        refreshIcons()
        triggerLevelVM.levelMode.observeObject {
            refreshIcons()
        }
    }
}
