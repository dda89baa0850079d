/*
 * Supplies a FlowLayout with one ImageView per item, treating each item as a drawable resource id
 * and padding it horizontally by a dp value.
 */
package app.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.brinodex.vds.launch.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

open class ImageAdapter<T>(private val context: Context, items: List<T>, arrayId: Int?, private val padding: Int) : TagAdapter<T>(items) {

    constructor(context: Context, items: Array<T>, arrayId: Int? = null, padding: Int = context.resources.getDimension(R.dimen.x10).toInt()) : this(context, items.toList(), arrayId, padding)

    override fun getView(parent: FlowLayout, position: Int, t: T): View {
        val view = LayoutInflater.from(context).inflate(R.layout.channel_probe_image, parent, false) as ImageView
        val tvTag = getItem(position)
        // Items must be Int resource ids; any other type fails this cast with a
        // ClassCastException.
        view.setImageResource(tvTag as Int)
        // Unit 1 is COMPLEX_UNIT_DIP, so padding is scaled by density: padding 10 at density 2.0
        // gives 20 px.
        val p2=TypedValue.applyDimension(1, padding.toFloat(), parent.context.resources.displayMetrics).toInt()
        view.setPaddingRelative(p2, view.paddingTop, p2, view.paddingBottom)
        return view
    }
}
