/*
 * Supplies a FlowLayout with one TextView per item, inflated from a caller-given layout whose root
 * must be a TextView. Each view is labelled from an optional string array and padded horizontally.
 */
package app.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.brinodex.vds.launch.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

open class LayoutTextAdapter<T>(private val context: Context, items: List<T>, private val layoutRes: Int, private val arrayId: Int? = null, private val padding: Int = context.resources.getDimension(R.dimen.x10).toInt()) : TagAdapter<T>(items) {
    /**
     * Loaded once at construction; null when no arrayId is given.
     */
    private val nameArray= arrayId?.let { context.resources.getStringArray(it) }

    override fun getView(parent: FlowLayout, position: Int, t: T): View {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false) as TextView
        var tvTag = nameArray?.getOrNull(position)
        // Falls back to the item's toString when there is no array or the position is past its
        // end: with 2 names for 3 items, the third item shows its toString.
        if (tvTag == null) tvTag = t.toString()
        view.text = tvTag
        // Unit 1 is COMPLEX_UNIT_DIP: padding 10 at density 1.5 becomes 15 px.
        val p2=TypedValue.applyDimension(1, padding.toFloat(), parent.context.resources.displayMetrics).toInt()
        view.setPaddingRelative(p2, view.paddingTop, p2, view.paddingBottom)
        return view
    }

}
