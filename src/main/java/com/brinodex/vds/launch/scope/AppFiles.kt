/*
 * Holds the app files directory, which must be set before ScopeManager reads it.
 */
package com.brinodex.vds.launch.scope

import java.io.File

object AppFiles {
    lateinit var AppFilesDir: File
}
