/*
 * Reads the shipped automotive assets with the app's own parsing code. Codecs.secondaryCodec
 * decodes the config file into AutoOscConfig, whose ids, thumbs, channel settings, defaults and
 * image files are then cross-checked. LocalizedStrings over LanguageResourceLoader resolves those
 * ids under different default locales. The language tests change the JVM-wide default Locale, so
 * restore() puts back the one captured when the test instance was made.
 */
package com.brinodex.vds.launch.automotive

import com.brinodex.util.Codecs
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shipped automotive config and language files, read by the app's parsing code. */
class AutomotiveFilesTest {
    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * module root.
     */
    private val assets = File("src/main/assets/automotive")
    /**
     * JUnit makes a new instance for each test, so this is the locale in force before each test
     * starts.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(locale)

    @Test
    fun configDecodesIntoGroupsItemsAndAlternatives() {
        val config = Codecs.secondaryCodec.decode(AutoOscConfig.serializer(), File(assets, AutomotiveFileNames.configFileName).readText())
        assertEquals(listOf("group_circuits", "group_sensor", "group_actuator"), config.groups.map { it.id })
        val items = config.groups.flatMap { it.items }
        // every thumb names an alternative, and every alternative carries its own key as alt_id
        items.flatMap { it.alternativeThumbs }.forEach { assertEquals(it, config.all_alternatives.getValue(it).id) }
        assertTrue(items.single { it.id == "item_lambda" }.hasOnlyItemIdThumb())
        assertFalse(items.single { it.id == "item_crank" }.hasSingleAlternative())
        val current = config.all_alternatives.getValue("alt_injector_current")
        assertEquals(ProbeType.Cur, current.channelConfigs.single().probeType)
        assertEquals(100, current.channelConfigs.single().probeRate)
        assertEquals(Couple.AC, config.all_alternatives.getValue("alt_crank_inductive").channelConfigs[0].couple)
        assertEquals("Frequency", config.all_alternatives.getValue("alt_crank_hall").commonConfig.measureItemChannelList[0].enumName)
        // omitted sections take the defaults of the config classes
        assertEquals(TorviTiaConfig(), current.torviTiaConfig)
        assertEquals(1, current.commonConfig.measureItemDelayList.size)
        // every image the config names ships in assets/automotive/images
        config.all_alternatives.values.map { it.imagePath }.filter { it.isNotEmpty() }
            .forEach { assertTrue(it, File(assets, "images/$it").isFile) }
    }

    @Test
    fun everyConfigIdHasATextInEveryLanguageFile() {
        // Every id that a text is looked up for: the group ids, the item ids, each item's thumbs
        // and each alternative's guideText.
        val config = Codecs.secondaryCodec.decode(AutoOscConfig.serializer(), File(assets, AutomotiveFileNames.configFileName).readText())
        val keys = config.groups.map { it.id } + config.groups.flatMap { g -> g.items.flatMap { listOf(it.id) + it.alternativeThumbs } } +
            config.all_alternatives.values.map { it.guideText }
        for (tag in listOf("de_DE", "zh_CN", "xx")) {
            // The tags are written like the language file names; swapping '_' for '-' turns them
            // into tags that forLanguageTag accepts.
            Locale.setDefault(Locale.forLanguageTag(tag.replace('_', '-')))
            val strings = LocalizedStrings(LanguageResourceLoader(File(assets, "langs")))
            // transform returns the literal "unknown" for a key found nowhere, as the last assert
            // of the next test shows.
            keys.forEach { assertFalse("$tag $it", strings.transform(it) == "unknown") }
        }
    }

    @Test
    fun languageFollowsTheLocaleWithFallback() {
        Locale.setDefault(Locale.GERMANY)
        // One LocalizedStrings serves all three locales below, so transform follows the default
        // locale at the time of each call.
        val strings = LocalizedStrings(LanguageResourceLoader(File(assets, "langs")))
        assertEquals("Einspritzventil", strings.transform("item_injector"))
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        assertEquals("喷油器", strings.transform("item_injector"))
        // no auto_motive_lang_fr_FR.properties: the fallback file is read
        Locale.setDefault(Locale.FRANCE)
        assertEquals("Injector", strings.transform("item_injector"))
        assertEquals("unknown", strings.transform("no_such_key"))
    }
}
