/*
 * Drives the radix keyboard fragment inside a Robolectric activity by clicking its key views, then
 * checks the edit field's text and what reaches the commit callback. Each test must call show
 * first: it attaches the fragment and sets the view that press, field and the OK helper all read.
 * The callback appends every committed string to one list, so an empty list after OK means nothing
 * was committed.
 */
package app.radix.keyboard

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.radixKeyboard.EditMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadixKeyboardFragmentTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val committed = mutableListOf<String>()
    private lateinit var view: View

    /**
     * Idling the main looper runs the pending fragment transaction; without it requireView would
     * throw because the view does not exist yet.
     */
    private fun show(mode: EditMode, maxLength: Int, initValue: Long) {
        val fragment = RadixKeyboardFragment()
        fragment.setData(RadixKeyboardData(mode, maxLength, initValue) { committed.add(it) })
        fragment.showAt(0, 0, activity.supportFragmentManager, "keyboard")
        shadowOf(Looper.getMainLooper()).idle()
        view = fragment.requireView()
    }

    private fun press(vararg ids: Int) = ids.forEach { view.findViewById<View>(it).performClick() }

    private fun field() = view.findViewById<EditText>(R.id.radix_keyboard_edit).text.toString()

    /**
     * Besides the committed value, checks that no fragment is left under the "keyboard" tag, so
     * pressing OK also dismisses the keyboard.
     */
    private fun assertCommittedAndClosed(value: String) {
        press(R.id.radix_keyboard_ok)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(value), committed)
        assertNull(activity.supportFragmentManager.findFragmentByTag("keyboard"))
    }

    @Test
    fun hexKeysAreShownInBytesAndCommittedBare() {
        // A maxLength of 4 caps the hex digits, so the fifth key, 5, is dropped. The field shows
        // the digits in pairs, and the committed value carries no space.
        show(EditMode.Radix, 4, 0)
        press(R.id.radix_keyboard_txt1, R.id.radix_keyboard_txtA, R.id.radix_keyboard_txtF, R.id.radix_keyboard_txt3)
        press(R.id.radix_keyboard_txt5)
        assertEquals("1A F3", field())
        press(R.id.radix_keyboard_clearGo, R.id.radix_keyboard_txtC)
        assertEquals("1A FC", field())
        assertCommittedAndClosed("1AFC")
    }

    @Test
    fun baudValueIsShownInItsUnitAndCommittedInBaud() {
        // 9600 baud shows as 9.6 with the kb unit checked. Typing 1.5 and then choosing Mb commits
        // 1.5 × 1 000 000 = 1500000.
        show(EditMode.Baud, 10, 9600)
        assertEquals("9.6", field())
        assertTrue(view.findViewById<RadioButton>(R.id.radix_keyboard_unit_kb).isChecked)
        press(R.id.radix_keyboard_txt1, R.id.radix_keyboard_dot, R.id.radix_keyboard_txt5, R.id.radix_keyboard_unit_Mb)
        assertEquals("1.5", field())
        assertCommittedAndClosed("1500000")
    }

    @Test
    fun anEmptiedFieldCommitsNothing() {
        show(EditMode.Baud, 10, 9600)
        // Each clearGo press removes the last character, as the hex test shows, so three presses
        // empty the three-character "9.6".
        press(R.id.radix_keyboard_clearGo, R.id.radix_keyboard_clearGo, R.id.radix_keyboard_clearGo)
        assertEquals("", field())
        press(R.id.radix_keyboard_ok)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), committed)
    }
}
