/*
 * Draws the waveform SurfaceView. It picks a LayoutMode renderer for the current GraphMode, sends
 * touches to it and paints frames on the main thread. All redraw requests go into redrawSubject,
 * which is sampled every 50 ms, so a burst of requests yields at most one draw per window. Drawing
 * happens only while setLifecycleState has set Resume and the runtime flag is clear. A graph-mode
 * change made while not resumed waits for the next Resume, which compares the stored graphMode and
 * rebuilds. The surface's focused rect is measured on the first pre-draw and shared with the
 * renderer. dispose ends the redraw stream.
 */
package com.brinodex.vds.launch.graph

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.observeObject
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.vds.launch.graph.vm.GraphViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.launch.waveformscope.mode.LayoutMode
import com.brinodex.vds.launch.waveformscope.mode.SingleWindowMode
import com.brinodex.vds.launch.waveformscope.mode.SplitWindowMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

@SuppressLint("ClickableViewAccessibility")
class WaveformSurfaceManager(
    private val context: Context,
    private val surfaceView: SurfaceView,
    private val viewModelStoreOwner: ViewModelStoreOwner
) {
    enum class LifecycleState { Create, Start, Resume, Pause, Stop }

    private var renderer: LayoutMode? = null

    /**
     * The mode the current renderer was built for, compared in setLifecycleState to catch changes
     * missed while not resumed.
     */
    private var graphMode: GraphMode? = null

    private val graphViewModel = GraphViewModel(viewModelStoreOwner)
    private val triggerViewModelLazy = lazy {
        ViewModelProvider(viewModelStoreOwner).get(TriggerDetailViewModel::class.java)
    }
    private val triggerViewModel
        by triggerViewModelLazy

    /**
     * A single Rect instance handed to every renderer and overwritten in place by
     * updateFocusedRect.
     */
    private val focusedRect = Rect()
    private val redrawSubject = PublishSubject.create<Any>()
    private val disposables = CompositeDisposable()

    /**
     * Passed to each renderer as dataAndEventCenter; its refresh callback asks for a redraw
     * through the sampled stream.
     */
    private val touchController = Acquisition(
        graphViewModel,
        disposables,
        refresh = { redrawSubject.onNext(0) }
    )

    private val touchListener = object : View.OnTouchListener {

        private var waveformScopeViewTouchHandler: View.OnTouchListener? = null

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // A touch with an Edge or Pulse trigger first resets the level selection to
            // NoneSelection, then is forwarded.
            when (graphViewModel.decodeModel.triggerType) {
                ScopeTriggerType.Edge, ScopeTriggerType.Pulse -> triggerViewModel.levelMode.set(
                    DecodeSelection.NoneSelection
                )
                else -> Unit
            }

            // With no renderer handler attached, handled is false, so the touch counts as a click
            // and is not consumed.
            val handled = waveformScopeViewTouchHandler?.onTouch(v, event) ?: false
            if (!handled) {
                v?.performClick()
            }

            return handled
        }

        fun setWaveformScopeViewTouchHandler(waveformTouchListener: View.OnTouchListener?) {
            waveformScopeViewTouchHandler = waveformTouchListener
        }
    }

    private var lifecycleState = LifecycleState.Create

    init {
        surfaceView.setOnTouchListener(touchListener)

        rebuildRenderer()

        // Mode changes are ignored unless resumed; setLifecycleState rebuilds on the next Resume
        // if the mode differs.
        observeObject(graphViewModel.graphMode) {
            if (lifecycleState != LifecycleState.Resume) {
                return@observeObject
            }

            rebuildRenderer()
            redrawSubject.onNext(0)
        }

        val viewTreeObserver = surfaceView.getViewTreeObserver()
        // The listener removes itself, so the rect is measured on the first pre-draw only, which
        // is when the view has its size.
        viewTreeObserver.addOnPreDrawListener(
            RedrawPreDrawListener(
                /* _viewTreeObserver = */ viewTreeObserver,
                /* onPreDraw = */ ::updateFocusedRect
            )
        )

        disposables.add(
            redrawSubject
                .sample(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { drawFrame() }
        )

        graphViewModel.initialize()
    }

    private fun rebuildRenderer() {
        val mode = graphViewModel.graphMode.get()
        graphMode = mode

        // The old renderer stops listening and its touch handler is cleared before the swap, so
        // touches do not reach it during replacement.
        renderer?.setListening(isListening = false)
        touchListener.setWaveformScopeViewTouchHandler(null)

        renderer = when (mode) {
            GraphMode.Normal -> SingleWindowMode(
                context = context,
                surfaceRect = focusedRect,
                dataAndEventCenter = touchController
            )
            GraphMode.Navigation -> SplitWindowMode(
                context = context,
                surfaceRect = focusedRect,
                dataAndEventCenter = touchController
            )
            // Without a mode the previous renderer stays assigned.
            null -> return
        }

        val currentRenderer = renderer ?: return
        currentRenderer.setListening(isListening = true)
        touchListener.setWaveformScopeViewTouchHandler(currentRenderer.touchListener)

        // The new renderer gets its first frame through the sampled stream.
        redrawSubject.onNext(0)

        System.gc()
    }

    private fun isSameRect(rect1: Rect, rect2: Rect): Boolean {
        return rect1.left == rect2.left
                && rect1.right == rect2.right
                && rect1.top == rect2.top
                && rect1.bottom == rect2.bottom
    }

    private fun drawFrame() {
        if (lifecycleState != LifecycleState.Resume) {
            return
        }
        if (graphViewModel.isRuntimeFlagSet()) {
            return
        }
        val holder = surfaceView.holder
        // lockCanvas gives null while the surface is not ready; the frame is then skipped and
        // there is nothing to unlock.
        val canvas = holder.lockCanvas() ?: return
        renderer?.dispatchDraw(canvas)
        holder.unlockCanvasAndPost(canvas)
    }

    private fun updateFocusedRect() {
        // A copy is kept because getFocusedRect writes into focusedRect itself; the renderer is
        // told only when an edge actually moved.
        val oldRect = Rect(focusedRect)
        surfaceView.getFocusedRect(focusedRect)
        if (!isSameRect(oldRect, focusedRect)) {
            renderer?.setSurfaceRect(rect = focusedRect)
            redrawSubject.onNext(0)
        }
    }

    fun dispose() {
        disposables.dispose()
    }

    fun setLifecycleState(state: LifecycleState) {
        lifecycleState = state
        if (state == LifecycleState.Resume) {
            if (graphMode != graphViewModel.graphMode.get()) {
                rebuildRenderer()
            }
            // Each Resume also schedules one direct draw 500 ms later, outside the sampled stream,
            // still subject to drawFrame's checks.
            surfaceView.postDelayed(
                { drawFrame() },
                500
            )
        }
    }
}
