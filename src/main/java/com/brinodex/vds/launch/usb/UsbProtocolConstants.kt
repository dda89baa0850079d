/*
 * Sizes shared by USB transfers; read takes HEADER_LENGTH bytes as header.
 */
package com.brinodex.vds.launch.usb

val HEADER_LENGTH = 11
val chunkSize = 1024
val usbBufferSize = 16 * 1024
