/*
 * Robolectric tests of ScaleMenuWrapperView in a 1920x1080 landscape mdpi configuration: the
 * drawer sliding in and out, and the tag list wrapping into rows and keeping a single selection.
 * setUp puts the wrapper in an activity, finds its content root and TagFlowLayout by id, and fills
 * the list with twenty labels. It then drains the main looper once, so the tests start after
 * layout. The tests move the paused looper's clock forward with idle so that the drawer animations
 * can finish.
 */
package com.brinodex.vds.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.TextAdapter
import com.brinodex.vds.launch.R
import com.zhy.view.flowlayout.TagFlowLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class ScaleMenuWrapperViewTest {
    private lateinit var wrapper: ScaleMenuWrapperView
    private lateinit var content: View
    private lateinit var tags: TagFlowLayout

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        wrapper = ScaleMenuWrapperView(activity)
        // -2 is WRAP_CONTENT for both dimensions, so the wrapper sizes itself from its own
        // content.
        activity.setContentView(wrapper, FrameLayout.LayoutParams(-2, -2))
        content = wrapper.findViewById(R.id.scale_menu_content_root)
        tags = wrapper.findViewById(R.id.scale_list)
        // Twenty labels, "100ms" to "2000ms"; the tag test depends on this count of children.
        wrapper.setAdapter(TextAdapter<Any>(activity, (1..20).map { "${it}00ms" }))
        // Runs only the tasks already due, such as layout posted by setContentView, without moving
        // the fake clock.
        idle(0)
    }

    /**
     * With Robolectric's paused looper, idleFor moves the fake clock forward by ms and runs
     * everything that comes due, so any animation that is no longer than ms completes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun drawerSlidesContentInAndOut() {
        val drawer = content.parent as ViewGroup
        assertFalse(wrapper.isOpened())
        assertEquals(View.INVISIBLE, content.visibility)

        wrapper.openDrawer()
        // opened once it has slid in
        assertFalse(wrapper.isOpened())
        idle(500)
        assertTrue(wrapper.isOpened())
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(0f, content.translationY)
        // The content has a real height and ends inside the drawer, so it has fully slid in.
        assertTrue(content.height > 0 && content.bottom <= drawer.height)

        wrapper.closeDrawer()
        idle(500)
        assertFalse(wrapper.isOpened())
        assertEquals(View.INVISIBLE, content.visibility)
        // bottomToTop: closed, the content sits below the drawer's bottom edge
        assertTrue(content.top + content.translationY >= drawer.height)

        // No idle follows, so openInstantly must set visibility and translation at once, with no
        // animation.
        wrapper.openInstantly()
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(0f, content.translationY)
    }

    @Test
    fun tagsWrapIntoRowsAndReportTheChosenOne() {
        assertEquals(20, tags.childCount)
        // Child 19 sits on a lower row than child 0 and stays within the width, so the labels wrap
        // instead of running off the edge.
        assertTrue(tags.getChildAt(19).top > tags.getChildAt(0).top)
        assertTrue(tags.getChildAt(19).right <= tags.width)

        val chosen = mutableListOf<Set<Int>>()
        wrapper.setOnSelectListener { chosen.add(it) }
        tags.getChildAt(3).performClick()
        tags.getChildAt(5).performClick()
        // Each click reports the full selected set, and the second click replaces the first, so at
        // most one tag is chosen.
        assertEquals(listOf(setOf(3), setOf(5)), chosen)
        assertTrue(tags.getChildAt(5).isSelected)
        assertFalse(tags.getChildAt(3).isSelected)

        // Selecting by index clears the tag chosen earlier by click.
        wrapper.setSelectedIndex(7)
        assertTrue(tags.getChildAt(7).isSelected)
        assertFalse(tags.getChildAt(5).isSelected)
    }
}
