/*
 * Small Android helpers: a view's screen bounds, ChannelType grouping, in-place list filtering and
 * short toasts.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.Toast
import com.brinodex.base.ChannelType

fun View.getScreenBounds(): Rect {
    val array = IntArray(2)
    this.getLocationOnScreen(array)
    // Location plus size: a 200x80 view at screen position (100, 50) yields Rect(100, 50, 300,
    // 130).
    return Rect(array[0], array[1], array[0] + this.width, array[1] + this.height)
}

fun ChannelType.isMath(): Boolean {
    return when (this) {
        ChannelType.Math -> true
        else -> false
    }
}


fun ChannelType.isReference(): Boolean {
    return when (this) {
        ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> true
        else -> false
    }
}

fun ChannelType.isChannel(): Boolean {
    return when (this) {
        ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> true
        else -> false
    }
}

inline fun <T> MutableList<T>.removeIf(call: (T) -> Boolean) {
    // Removing through the iterator keeps iteration valid, whereas list.remove inside a for loop
    // would throw ConcurrentModificationException.
    val iterator = this.iterator()
    while (iterator.hasNext()) {
        if (call.invoke(iterator.next())) {
            iterator.remove()
        }
    }
}

fun Context.showToast(msg: Any) = Toast.makeText(this, "$msg", Toast.LENGTH_SHORT).show()

@JvmName("showToastIn")
fun showToast(context: Context, msg: Any) = context.showToast(msg)
