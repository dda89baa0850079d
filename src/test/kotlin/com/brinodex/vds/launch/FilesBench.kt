package com.brinodex.vds.launch

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.ref.ReferenceDialog
import com.brinodex.vds.widget.ChannelBaseControlView
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The file jobs' taps on the scope screen reached from the start ([ScopeScreen]). */
object FilesBench {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T> await(what: String, ms: Long = 10_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The text of the latest toast, whether built by Toast.makeText or by ToastHelper's layout. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t: Toast ->
        t.view?.findViewById<TextView>(R.id.toast_view_msg)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Files under the storage root the code hard-codes; [clean] removes what appeared since [snapshot]. */
    class Storage {
        private val before = files()
        private fun files() = PluginDataStore.rootDir.walkTopDown().filter { it.isFile }.toSet()
        fun added(): List<File> = (files() - before).sortedBy { it.name }
        fun clean() = added().forEach { it.delete() }
    }
}

/** The rows of the list [list] now on the screen. */
fun ScopeScreen.rows(list: Int, root: View = activity.window.decorView): List<View> {
    val rv = root.findViewById<RecyclerView>(list)
    if (rv.width == 0 || rv.isLayoutRequested) {
        rv.measure(0, 0)
        rv.layout(0, 0, 1600, 1000)
    }
    return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
}

fun ScopeScreen.tapRow(list: Int, position: Int) {
    rows(list)[position].performClick()
    run(200)
}

fun <T : View> ScopeScreen.view(id: Int): T = activity.findViewById(id)

/** The row of [list] whose text view [label] reads [name]. */
fun ScopeScreen.row(list: Int, label: Int, name: String): View = rows(list).first { it.findViewById<TextView>(label).text == name }

/** The view of the dialog of type [T] shown last. */
inline fun <reified T : Fragment> ScopeScreen.dialog(): View =
    FilesBench.await(T::class.simpleName!!) { activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view }

/** Top tab: 0 automotive, 1 menu, 2 trigger. */
fun ScopeScreen.topTab(position: Int) = tapRow(R.id.top_tab_recycleview, position)

/** Automotive > group: 1 sensors, 2 actuators; OK then applies the chosen item's alternative. */
fun ScopeScreen.automotiveGroup(position: Int) {
    topTab(0)
    tapRow(R.id.main_menu_tab_recyclerView, position)
}

/** Menu > tab: 0 measure, 1 save, 2 display, 3 user settings, 4 about, 5 playback. */
fun ScopeScreen.menuTab(position: Int) {
    // the selected top tab is drawn bold
    if (!rows(R.id.top_tab_recycleview)[1].findViewById<TextView>(R.id.item_top_menu_tab_text).paint.isFakeBoldText) topTab(1)
    tapRow(R.id.main_menu_tab_recyclerView, position)
}

/** The channel bar's Ref control, slot [slot]'s file row, and in the list the file whose name contains [name]. */
fun ScopeScreen.pickReference(slot: Int, name: String) {
    view<ChannelBaseControlView>(R.id.channel_menu_ref_control).channelSwitchTv.performClick()
    run(200)
    view<View>(listOf(R.id.ref_menu_r1, R.id.ref_menu_r2, R.id.ref_menu_r3, R.id.ref_menu_r4)[slot]).findViewById<View>(R.id.ref_channel_recall_content).performClick()
    run(200)
    rows(R.id.ref_popup_refList, dialog<ReferenceDialog>()).first { name in it.findViewById<TextView>(R.id.item_ref_local_name).text }.performClick()
    run(300)
}
