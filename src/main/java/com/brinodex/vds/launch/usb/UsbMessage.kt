/*
 * Messages a UsbScpiConnection hands to its callback: plain commands, query and response pairs,
 * binary response headers with timings, and binary errors.
 */
package com.brinodex.vds.launch.usb

import com.brinodex.util.BufferUtil

import java.nio.ByteBuffer

sealed class UsbMessage {
    data class Command(val cmd: String) : UsbMessage()

    data class Query(val request: String, val response: String) : UsbMessage()

    data class Response2(
        val cmd: String,
        val remaining: Int, // 命令剩余要接收了，需要再次提取
        val offset: Int, // 这次命令中包含数据的起始偏移
        val flags: Int,
        val head: ByteBuffer,
        val buf0Remaining: Int,
        val headTime: Long,
        val payloadTime: Long,
    ) : UsbMessage() {
        /**
         * head is printed through BufferUtil.toByteString. offset and flags are left out, so they
         * never show in logged output.
         */
        override fun toString(): String {
            return "cmd: ${cmd} >> remaining: $remaining, head: ${BufferUtil.toByteString(head)}, buf0Remaining: $buf0Remaining, headTime: $headTime, payloadTime: $payloadTime"
        }
    }

    data class BinaryResponseErr(
        val cmd: String,
        val byteBuffer: ByteBuffer?
    ) : UsbMessage()
}
