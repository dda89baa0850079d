/*
 * Serves as a base for dialog fragments that open as a frameless window with a transparent
 * background at a set offset and size, and close on the back key or on touches outside.
 * onCreateDialog builds a dialog that sends its touch events to handleTouchEvent; onStart then
 * calls updateWindow, which applies gravity, position, size and touch flags to the window. show,
 * updateWindow and onDismiss keep isShowing in step and report shown, hidden and dismissed states
 * to the subclass hook and an optional DialogCallback. Subclasses pass a layout id and fill the
 * inflated view in onViewReady.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brinodex.vds.apputil.R
import java.util.LinkedList

/**
 * Base class of other Dialog fragments with same behavior.
 *
 * @param layoutId The layout Id which popup supports.
 */
abstract class BaseDialogFragment(private val layoutId: Int = NO_LAYOUT) : DialogFragment() {
    private companion object {
        /**
         * Constant to indicate no layout resource (no view to be inflated)
         */
        private val NO_LAYOUT = -1

    }

    /**
     * x and y are copied into the window's params.x and params.y by updateWindow; with the default
     * START or TOP gravity they are offsets from the top-left corner.
     */
    open var x = 0
    open var y = 0

    /**
     * The width of dialog.
     */
    open var width = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * The height of dialog.
     */
    open var height = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * updateWindow copies this into the window attributes, so subclasses override it to anchor the
     * dialog elsewhere.
     */
    protected open val gravity = Gravity.START or Gravity.TOP

    /**
     * Whether the dialog is modal.
     */
    protected var isModal: Boolean = false

    /**
     * Set to true in show and to false in onDismiss; updateWindow reports the dialog as visible
     * only while this is true.
     */
    private var isShowing: Boolean = false

    protected lateinit var inflater: LayoutInflater

    private var dialogCallback: DialogCallback? = null

    /**
     * Regions in raw screen coordinates where an outside touch on a non-modal dialog is consumed
     * without closing it; while the list is empty, every outside touch closes the dialog.
     */
    private val touchAreas = LinkedList<TouchArea>()

    /**
     * Dispatch the visibility events to the DialogCallback.
     */
    private fun notifyVisibility(isVisible: Boolean) {
        // A shown report is skipped while no Dialog exists yet, such as right after show, before
        // the fragment has created it; updateWindow reports again from onStart once the dialog
        // exists.
        if (isVisible && dialog == null) return

        // The subclass hook runs before the callback on both the shown and the hidden path.
        onVisibilityChanged(isVisible)
        dialogCallback?.let {
            if (isVisible) it.onShow() else it.onHide()
        }
    }

    protected open fun onVisibilityChanged(isVisible: Boolean) {

    }

    override fun onStart() {
        super.onStart()
        updateWindow()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached to an activity.
        val d = TouchDialog(activity!!, theme)
        d.setOnTouchEventListener(object : TouchEventListener {
            override fun onTouch(event: MotionEvent?): Boolean {
                return if (event == null) {
                    false
                } else {
                    handleTouchEvent(
                        event
                    )
                }
            }

        })
        // The back key closes the fragment and is consumed; other keys return false and fall
        // through to the dialog's default key handling.
        d.setOnKeyListener({ _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else false

        })
        return d
    }

    /**
     * ACTION_OUTSIDE arrives only because updateWindow sets FLAG_WATCH_OUTSIDE_TOUCH. A non-modal
     * dialog keeps itself open when the touch lands in a touch area and otherwise calls
     * handleBackPress. A modal dialog closes on a down event outside its root view. Returning
     * false passes the event on to the default Dialog handling.
     */
    protected open fun handleTouchEvent(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_OUTSIDE && !isModal) {
            if (touchAreas.size > 0) {
                // Raw coordinates are screen-based, and the touch areas are tested with them.
                val x = event.rawX
                val y = event.rawY
                touchAreas.forEach {
                    if (it.contains(x, y))
                        return true
                }
            }

            // Not touch any areas
            handleBackPress()
            true
        } else if (event.action == MotionEvent.ACTION_DOWN && isModal) {
            // A modal window lacks FLAG_NOT_TOUCH_MODAL, so touches outside it reach this dialog
            // as ordinary events rather than ACTION_OUTSIDE.
            if (!isInsideView(view!!, event.x, event.y)) {
                dismiss()
                true
            } else {
                false
            }
        } else false
    }

    private fun isInsideView(view: View, x: Float, y: Float): Boolean {
        val r = Rect()
        view.getGlobalVisibleRect(r)
        // The comparisons are strict, so a point on an edge counts as outside: with left 0 and
        // right 100, x equal to 0 is outside.
        return (x > r.left && x < r.right && y > r.top && y < r.bottom)
    }

    /**
     * Called when a non-modal dialog is touched outside of all touch areas.
     * If the dialog should NOT be dismissed then, just override this function and do nothing.
     */
    protected open fun handleBackPress() {
        dismiss()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, so the style is
        // applied here in onCreate.
        applyStyle()
    }

    protected open fun applyStyle() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialogFragmentStyle)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The hidden report comes before onDismissed, so a callback always sees onHide first.
        isShowing = false
        notifyVisibility(false)

        dialogCallback?.onDismissed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater is stored before the early return, so subclasses can use it even when there
        // is no layout.
        this.inflater = inflater
        if (layoutId == NO_LAYOUT) return null

        val root = inflater.inflate(layoutId, container, false)
        return root
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewReady runs before a restored dialog is closed.
        onViewReady(view, savedInstanceState, inflater)
        // A dialog restored from saved state is closed
        savedInstanceState?.let {
            // A fragment recreated from saved state closes at once; the state-loss variant lets
            // the dismissal commit even after state is saved.
            dismissAllowingStateLoss()
        }
    }

    open fun onViewReady(view: View, sis: Bundle?, inflater: LayoutInflater) {
    }

    open fun updateWindow() {
        // dialog!! requires the Dialog to exist, which holds when this is called from onStart.
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            val params = window.attributes
            params.gravity = gravity
            params.x = x
            params.y = y
            params.width = width
            params.height = height
            // A modal dialog only watches outside touches. A non-modal one also lets touches
            // outside pass to the windows behind it, and it sees them only as ACTION_OUTSIDE.
            if (isModal) {
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            } else {
                params.flags = params.flags or (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
            window.attributes = params
        }

        // Built-in cancel on an outside touch is turned off, so only handleTouchEvent decides when
        // an outside touch closes the dialog.
        dialog!!.setCanceledOnTouchOutside(false)

        // Because this runs on every onStart, onShow can fire again each time the fragment
        // restarts.
        if (isShowing) {
            notifyVisibility(true)
        }
    }

    /**
     * The position is set before show, so the updateWindow call in onStart places the window
     * there.
     */
    open fun showAt(arg_x: Int, arg_y: Int, manager: FragmentManager, tag: String?) {
        x = arg_x
        y = arg_y
        show(manager, tag)
    }

    protected open fun canShow(fm: FragmentManager): Boolean {
        // Committing the show transaction after state is saved would throw IllegalStateException,
        // so showing is refused then.
        return !fm.isStateSaved
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (!canShow(
                manager
            )
        ) {
            return
        }

        super.show(manager, tag)
        // At this point the dialog is usually not created yet, so notifyVisibility returns early
        // and the shown report comes later from updateWindow.
        isShowing = true
        notifyVisibility(true)
    }

    /**
     * A dialog without a title that gives the fragment's touch listener the first chance at every
     * touch event.
     */
    private inner class TouchDialog(context: Context, theme: Int) : Dialog(context, theme) {
        private var touchListener: TouchEventListener? = null

        init {
            // The window feature is requested in init, because it has to be set before any content
            // is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        @SuppressWarnings("RestrictedApi")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val listener = this.touchListener

            return if (listener == null) {
                super.onTouchEvent(event)
            } else {
                // A true result from the listener consumes the event; otherwise the default Dialog
                // handling runs.
                if (listener.onTouch(event))
                    true
                else
                    super.onTouchEvent(event)
            }
        }

        fun setMOnDialogTouchEventListener(b: TouchEventListener?) {
            this.touchListener = b
        }

        fun setOnTouchEventListener(b: TouchEventListener) {
            this.touchListener = b
        }
    }

    private interface TouchEventListener {
        fun onTouch(event: MotionEvent?): Boolean
    }
}
