/*
 * Pairs a character Reader with a path string, with value-based equality from the data class.
 */
package com.brinodex.vds.launch.automotive

import java.io.Reader

data class ReaderInfo(val reader: Reader, val path: String)
