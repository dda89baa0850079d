/*
 * Robolectric tests of the ChannelAddHelper keyboard, shown as a fragment in a FragmentActivity.
 * show gives it a keyboard model, an initial text and a callback that appends to received. It then
 * adds the fragment under the tag "keyboard" and drains the main looper so the fragment's view
 * exists. press clicks keys by their ids in order.
 */
package customkeyboard

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.customKeyboard.CustomKeyboardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelAddHelperTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val received = mutableListOf<String>()
    private lateinit var view: View

    private fun show(model: CustomKeyboardModel, initValue: String) {
        val keyboard = ChannelAddHelper()
        keyboard.setConfig(CustomKeyboardData(model, 4, initValue) { received.add(it) })
        keyboard.showAt(0, 0, activity.supportFragmentManager, "keyboard")
        // Fragment transactions commit asynchronously, so requireView would throw if it ran before
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        view = keyboard.requireView()
    }

    private fun press(vararg ids: Int) = ids.forEach { view.findViewById<View>(it).performClick() }

    @Test
    fun typedTextIsHandedToTheCallbackOnEnter() {
        show(CustomKeyboardModel.Text, "ab")
        press(R.id.custom_keyboard_txt_q, R.id.custom_keyboard_cap, R.id.custom_keyboard_txt_w, R.id.custom_keyboard_txt_e)
        assertEquals("abqW", view.findViewById<EditText>(R.id.custom_keyboard_edit).text.toString())
        // back removes the last character, turning "abqW" into "abq". ok hands that text to the
        // callback and dismisses the keyboard. The removal is done only after the next idle, which
        // the null tag lookup confirms.
        press(R.id.custom_keyboard_back, R.id.custom_keyboard_ok)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("abq"), received)
        assertNull(activity.supportFragmentManager.findFragmentByTag("keyboard"))
    }

    @Test
    fun numberKeyboardTypesDigits() {
        show(CustomKeyboardModel.Number, "")
        // In the Number model, the letter-key ids type digits: q gives 0 and p gives 9, as the
        // expected "09" shows.
        press(R.id.custom_keyboard_txt_q, R.id.custom_keyboard_txt_p, R.id.custom_keyboard_ok)
        assertEquals(listOf("09"), received)
    }
}
