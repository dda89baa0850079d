/*
 * Frozen state of the top preview, chosen in PreviewController.buildPreviewData.
 */
package com.brinodex.vds.instr

enum class TopFrozenMode { Stop, RunNav, RunNormal }
