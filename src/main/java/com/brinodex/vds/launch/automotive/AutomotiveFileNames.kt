/*
 * Fixed names for the automotive config file, its directories and language files.
 */
package com.brinodex.vds.launch.automotive

object AutomotiveFileNames {
val configFileName = "auto_motive_config.json"
val automotiveDir = "automotive"
val imagesDir = "images"
val langsDir = "langs"
val langFileBase = "auto_motive_lang"
val propertiesExtension = "properties"
}
