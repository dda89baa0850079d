/*
 * Supplies a FlowLayout with one simple_text_view TextView per item, labelled from an optional
 * string array and padded horizontally by a dp value.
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

open class TextAdapter<T>(private val context: Context, items: List<T>, private val arrayId: Int? = null, private val padding: Int = context.resources.getDimension(R.dimen.x10).toInt()) : TagAdapter<T>(items) {
    private val nameArray= arrayId?.let { context.resources.getStringArray(it) }

    override fun getView(parent: FlowLayout, position: Int, t: T): View {
        val view = LayoutInflater.from(context).inflate(R.layout.simple_text_view, parent, false) as TextView
        var tvTag = nameArray?.getOrNull(position)
        // Without an array, or past its last entry, the item's toString is shown.
        if (tvTag == null) tvTag = t.toString()
        view.text = tvTag
        // Unit 1 is COMPLEX_UNIT_DIP: padding 10 at density 1.5 becomes 15 px.
        val p2=TypedValue.applyDimension(1, padding.toFloat(), parent.context.resources.displayMetrics).toInt()
        view.setPaddingRelative(p2, view.paddingTop, p2, view.paddingBottom)
        return view
    }

}
