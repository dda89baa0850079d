package com.brinodex.vds.launch.graph

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Host stand-in for a SurfaceView's surface (registered for every test in robolectric.properties):
 * Robolectric's holder gives no canvas, this one locks a Canvas over a Bitmap the size of the view,
 * and the view draws the last posted frame, so tests and the start command's screenshots show
 * what the app drew on the surface.
 */
@Implements(SurfaceView::class)
class BitmapSurfaceViewShadow : ShadowSurfaceView() {
    private val bitmapHolder = BitmapHolder()

    /** The bitmap the last frame was drawn into, null before the first lockCanvas. */
    val frame: Bitmap? get() = bitmapHolder.bitmap

    @Implementation
    public override fun getHolder(): SurfaceHolder = bitmapHolder

    @Implementation
    protected fun dispatchDraw(canvas: Canvas) {
        bitmapHolder.posted?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    private inner class BitmapHolder : FakeSurfaceHolder() {
        var bitmap: Bitmap? = null
        var posted: Bitmap? = null

        override fun lockCanvas(): Canvas? = lockCanvas(null)

        // Like a real surface, there is no canvas while the view has no size.
        override fun lockCanvas(dirty: Rect?): Canvas? {
            val w = realView.width
            val h = realView.height
            if (w <= 0 || h <= 0) return null
            val b = bitmap?.takeIf { it.width == w && it.height == h }
                ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap = it }
            return Canvas(b)
        }

        override fun unlockCanvasAndPost(canvas: Canvas) {
            posted = bitmap
            realView.postInvalidate()
        }

        override fun getSurfaceFrame() = Rect(0, 0, realView.width, realView.height)
    }
}
