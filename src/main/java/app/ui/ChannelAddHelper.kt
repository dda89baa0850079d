package app.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * Language checks and switches for the app's contexts.
 */
object ChannelAddHelper {
    /**
     * True when the context's current language is lang (an ISO 639 code such as "zh").
     */
    @Suppress("DEPRECATION")
    fun isLanguageSupported(context: Context, lang: String): Boolean =
        context.resources.configuration.locale.language == Locale(lang).language

    /**
     * A context whose resources use lang. Below O the given context's resources are switched in
     * place and the context itself is returned.
     */
    fun wrapWithLanguage(context: Context, lang: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(lang))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
            return context
        }
        return context.createConfigurationContext(config)
    }
}
