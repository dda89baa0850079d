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
    @Config(qualifiers = "fr")
    fun unsupportedLanguageIsWrappedWithEnglish() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(ChannelAddHelper.isLanguageSupported(context, "fr"))
        assertFalse(ChannelAddHelper.isLanguageSupported(context, "en"))

        val wrapped = ChannelAddHelper.wrapWithLanguage(context, "en")
        assertTrue(ChannelAddHelper.isLanguageSupported(wrapped, "en"))
        assertFalse(ChannelAddHelper.isLanguageSupported(wrapped, "fr"))
    }
}
