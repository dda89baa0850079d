/*
 * Three kinds of save: Waveform, Image and Set.
 */
package com.brinodex.plugin.save

enum class SaveType{
    Waveform,Image,Set
}
