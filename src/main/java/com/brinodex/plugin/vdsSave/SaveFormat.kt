/*
 * The two formats that VdsSavePlugin switches on when resolving a save path.
 */
package com.brinodex.plugin.vdsSave

enum class SaveFormat {
    Wav, Csv
}
