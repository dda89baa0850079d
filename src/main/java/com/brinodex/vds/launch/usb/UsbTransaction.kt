/*
 * Opens the held device as a UsbScpiConnection. It opens the device, claims interface 0, then
 * picks one IN and one OUT endpoint and wraps them together with a message logger. Each step that
 * fails releases what was already acquired, in reverse order, and returns a UsbConnectErr through
 * Either. connect passes that result to consume with a success callback and an error callback.
 */
package com.brinodex.vds.launch.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

import com.brinodex.util.BufferUtil

import s2.Storage

import app.either.Either
import app.either.Left
import app.either.Right

/**
 * Usb连接的事务管理类。也就是链接的上下文。
 */
class UsbTransaction(
    private val deviceHolder: UsbDeviceHolder,
    private val usbManager: UsbManager
) {
    /**
     * Each value names the step in openConnection that failed.
     */
    enum class UsbConnectErr {
        OpenFail,
        ClaimInterface,
        MissEpIn,
        MissEpOut,
    }

    private val usbDevice = deviceHolder.getDevice()

    private fun openConnection(): Either<UsbConnectErr, UsbScpiConnection> {
        // openDevice returns null when the device cannot be opened, for example without
        // permission.
        val usbDeviceConnection = usbManager.openDevice(usbDevice)
            ?: return Left(UsbConnectErr.OpenFail)
        // Only the first interface is used; any others are ignored.
        val usbInterface = usbDevice.getInterface(0)
        // Passing true forces the kernel driver off the interface. On failure the connection is
        // closed before returning so no handle leaks.
        if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
            usbDeviceConnection.close()
            return Left(UsbConnectErr.ClaimInterface)
        }
        val (epIn, epOut) = findEndpoints(usbInterface)
        if (epIn == null) {
            // The interface is released before the connection is closed, the reverse of the order
            // in which they were acquired.
            usbDeviceConnection.releaseInterface(usbInterface)
            usbDeviceConnection.close()
            return Left(UsbConnectErr.MissEpIn)
        }
        if (epOut == null) {
            usbDeviceConnection.releaseInterface(usbInterface)
            usbDeviceConnection.close()
            return Left(UsbConnectErr.MissEpOut)
        }
        // From here the UsbScpiConnection holds the opened connection, and the lambda decides
        // which messages get logged and under which target.
        val usbScpiConnection = UsbScpiConnection(usbDeviceConnection, epIn, epOut) { message ->
            when (message) {
                is UsbMessage.Response2 -> {
                    // contains is case-sensitive, so Response2 is logged only when cmd contains
                    // exactly "SAVe"; every other Response2 goes unlogged.
                    if (message.cmd.contains("SAVe")) {
                        UsbLog.BinaryData.logi(message)
                    }
                }
                is UsbMessage.BinaryResponseErr -> {
                    // Here the match is on exactly "SAVE". A null byteBuffer logs as "null" after
                    // the command.
                    if (message.cmd.contains("SAVE")) {
                        UsbLog.BinaryData.logi("${message.cmd} >> ${message.byteBuffer?.let { BufferUtil.toByteString(it) }}")
                    }
                }
                else -> {
                    // Command and Query messages are always logged under the Adapter target.
                    UsbLog.Adapter.logi(message)
                }
            }
        }
        return Right(usbScpiConnection)
    }

    /**
     * The endpoint type is not checked, and the last endpoint found in each direction wins. For
     * example, endpoints [bulk IN, interrupt IN, bulk OUT] give epIn = interrupt IN. A direction
     * with no endpoint stays null.
     */
    private fun findEndpoints(usbInterface: UsbInterface): Pair<UsbEndpoint?, UsbEndpoint?> {
        var epIn: UsbEndpoint? = null
        var epOut: UsbEndpoint? = null
        for (index in 0 until usbInterface.endpointCount) {
            val localEp = usbInterface.getEndpoint(index)
            if (localEp.direction == UsbConstants.USB_DIR_IN) { // local in, peer out
                epIn = localEp
            } else { // local out, peer in
                epOut = localEp
            }
        }
        return Pair(epIn, epOut)
    }

    /**
     * A new connection is opened on every call, so calling this twice opens the device twice.
     */
    fun connect(handler: (Storage) -> Unit, errorHandler: (UsbConnectErr) -> Unit) {
        openConnection().consume(handler, errorHandler)
    }
}
