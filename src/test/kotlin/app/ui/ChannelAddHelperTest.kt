/*
 * Checks ChannelAddHelper on a plain Application started with the fr qualifier. The current
 * language is reported as supported and another language is not, and wrapping the context with
 * "en" swaps the two answers.
 */
package app.ui

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ChannelAddHelperTest {
    @Test
    // the helper on a plain application (VdsApp itself falls back to English for "fr")
    @Config(qualifiers = "fr", application = android.app.Application::class)
    fun unsupportedLanguageIsWrappedWithEnglish() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(ChannelAddHelper.isLanguageSupported(context, "fr"))
        assertFalse(ChannelAddHelper.isLanguageSupported(context, "en"))

        // The check runs on the wrapped context, so it follows that context's locale.
        val wrapped = ChannelAddHelper.wrapWithLanguage(context, "en")
        assertTrue(ChannelAddHelper.isLanguageSupported(wrapped, "en"))
        assertFalse(ChannelAddHelper.isLanguageSupported(wrapped, "fr"))
    }
}
