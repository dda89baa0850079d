package app.automotive.net

/**
 * The servers' URLs, with scheme and host replaced by the system property "vds.server" (e.g.
 * http://127.0.0.1:8080) when it is set; the placeholders stay the default.
 */
fun serverUrl(url: String): String =
    System.getProperty("vds.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url
