/*
 * Fetches a file list over HTTP with Retrofit and keeps the latest non-null result in a singleton
 * field. It also downloads files by URL and hands the raw body to a caller. Each call builds a
 * fresh Retrofit instance and enqueues its request, so results arrive asynchronously in the nested
 * callback classes. fetchFirmwareList stores its result through setFirmware, and getFirmware reads
 * that field, so it returns null until the first response with a body arrives.
 */
package com.brinodex.vds.launch.userset.model

import android.util.Log
import app.automotive.net.serverUrl
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import java.io.IOException

object FirmwareRepository {
    /**
     * Relative paths such as "list" resolve against this base, which ends in a slash as Retrofit
     * requires of a base URL.
     */
    private var baseUrl = "https://docs.vendor.example/video/diagVideoService/diag/doc/"
    private var firmware : FirmwareEntity? =null

    fun setFirmware(info: FirmwareEntity?) {
        this.firmware = info
    }

    fun getFirmware(): FirmwareEntity? {
        return firmware
    }

    interface FirmwareApi {
        @GET("list")
        fun fetchFirmwareList(@Query("businessKey") businessKey: String): Call<FirmwareEntity>

        @GET
        fun fetchFileByUrl(@Url fileUrl: String): Call<ResponseBody>
    }

    fun downloadFile(
        fileUrl: String,
        downloadCallback: (ResponseBody?) -> Unit
    ) {
        // No converter factory is added, so this instance relies on Retrofit's built-in handling
        // of ResponseBody.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .build()
        val firmwareApi: FirmwareApi = retrofit.create(FirmwareApi::class.java)
        val fileCallback: Call<ResponseBody> = firmwareApi.fetchFileByUrl(fileUrl)
        fileCallback.enqueue(DownloadCallback(downloadCallback))
    }

    fun fetchFirmwareList() {
        val retrofit = Retrofit.Builder()
            .baseUrl(serverUrl(baseUrl))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val firmwareApi = retrofit.create(FirmwareApi::class.java)
        // Sends the query businessKey=1; the parsed result is handled by FirmwareListCallback.
        val firmwareCallback = firmwareApi.fetchFirmwareList("1")
        firmwareCallback.enqueue(FirmwareListCallback())
    }

    private class DownloadCallback(val downloadCallback : (ResponseBody?) -> Unit) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                // response.body() is null for non-2xx replies, so the caller receives null both on
                // HTTP errors and, through onFailure, on network failures.
                downloadCallback.invoke(response.body())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Network failures are logged and the download callback then receives null.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.e("retrofit", "onFailure: ${t.message}")
            downloadCallback.invoke(null)
        }
    }

    private class FirmwareListCallback : Callback<FirmwareEntity> {
        override fun onFailure(call: Call<FirmwareEntity>, t: Throwable) {
            // Failures are only logged, and any earlier stored list stays in place.
            Log.e("retrofit", "onFailure: ${t.message}")
        }

        override fun onResponse(call: Call<FirmwareEntity>, response: Response<FirmwareEntity>) {
            try {
                // A null body, as from an HTTP error, leaves the previously stored list unchanged.
                if (response.body() != null){
                    setFirmware(response.body())
                }
                Log.e("retrofit", "onResponse: ${getFirmware()}")
            } catch (e: IOException) {
                Log.e("retrofit", "onFailure: $e")
                e.printStackTrace()
            }
        }
    }
}
