package app.ui

import android.content.Context
import android.graphics.Rect

object ScreenHelper {
    /**
     * The whole display in pixels, from the origin.
     */
    fun getScreenRect(context: Context): Rect {
        val metrics = context.resources.displayMetrics
        return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
    }
}
