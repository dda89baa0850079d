/*
 * Robolectric tests of two selector widgets. MyRadioGroup, inflated from the bus trigger layout,
 * must report each change to its listener and keep exactly one baud rate checked.
 * ChannelSelectView2 must mark only the checked channel by the fill colour of that radio button's
 * GradientDrawable background.
 */
package com.brinodex.vds.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.RadioButton
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectorViewsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun baudGroupKeepsOneRateCheckedAndReportsIt() {
        // Inflated with no parent, because only the view tree and its ids are used.
        val root = LayoutInflater.from(activity).inflate(R.layout.trigger_bus_right_view, null)
        val group = root.findViewById<MyRadioGroup>(R.id.bus_can_baud_rg)
        val reported = mutableListOf<Int>()
        // The listener checks that it is called with this group, then records each checked id in
        // order.
        group.setOnCheckedChangeListener { g, id -> assertEquals(group, g); reported.add(id) }

        // A programmatic checkById is reported like a click: it is the first entry the test
        // expects.
        group.checkById(R.id.bus_can_baud_500000)
        root.findViewById<RadioButton>(R.id.bus_can_baud_62500).performClick()

        assertEquals(listOf(R.id.bus_can_baud_500000, R.id.bus_can_baud_62500), reported)
        assertTrue(root.findViewById<RadioButton>(R.id.bus_can_baud_62500).isChecked)
        assertFalse(root.findViewById<RadioButton>(R.id.bus_can_baud_500000).isChecked)
        assertEquals(R.id.bus_can_baud_62500, group.checkedRadioButtonId)
    }

    @Test
    fun channelSelectorHighlightsOnlyTheCheckedChannel() {
        val view = ChannelSelectView2(activity)
        view.setDisplayChannelTypes(listOf(ChannelType.CH1, ChannelType.CH2))
        // Reads the default colour of the button's solid fill; the !! fails the test if the
        // background has no colour set.
        fun background(id: Int) =
            (view.findViewById<RadioButton>(id).background as GradientDrawable).color!!.defaultColor

        // Right after setup, CH1 is checked and yellow, and the unchecked CH2 uses
        // center_bg_color.
        assertEquals(Color.YELLOW, background(R.id.channel1_rb))
        assertEquals(activity.getColor(R.color.center_bg_color), background(R.id.channel2_rb))

        view.findViewById<RadioButton>(R.id.channel2_rb).performClick()
        // Each channel has its own highlight colour: CH2 becomes cyan, not yellow.
        assertEquals(Color.CYAN, background(R.id.channel2_rb))
        assertEquals(activity.getColor(R.color.center_bg_color), background(R.id.channel1_rb))
    }
}
