/*
 * Sends a form-encoded POST that asks a regional server to e-mail a file link, and reports the
 * outcome asynchronously through a two-flag callback. shareByEmail builds a fresh OkHttp client
 * and Retrofit instance on every call. It picks the host from the language flag and fills the
 * form, including the device serial from getSerialNumber. ShareResultCallback stores each non-null
 * reply in the shared shareInfo field and turns its code into the success flag. Because shareInfo
 * keeps only the latest reply, getShareInfo may return a reply from an earlier call.
 */
package com.brinodex.vds.launch.userset.model

import android.os.Build
import app.automotive.net.serverUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

object MailboxShareService {

    private var shareInfo : MailboxShareEntity? = null

    fun setShareInfo(info: MailboxShareEntity?) {
        this.shareInfo = info
    }

    fun getShareInfo() : MailboxShareEntity? {
        return shareInfo
    }

    interface ShareApi {
        @POST("Home/Index/shareByEmail/")
        @FormUrlEncoded
        fun sendShareEmail(
            @Field("emails") emails: String,
            @Field("file_url") fileUrl: String,
            @Field("type") type: String,
            @Field("theme") theme: String,
            @Field("content") content: String,
            @Field("operator") operator: String,
            @Field("sn") sn: String,
            @Field("project_type") projectType: String
        ): Call<MailboxShareEntity>
    }

    /**
     * Chooses the serial source by API level: below 26 it uses the static Build.SERIAL, from 26 to
     * 28 it calls Build.getSerial(), and from 29 on it reads the ro.serialno system property by
     * reflection. For example, SDK 27 goes to Build.getSerial(). If the reflection throws, the
     * method returns the four-letter text "null" rather than a null reference.
     */
    fun getSerialNumber(): String {
        val serialNumber = if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT >= 26) {
                Build.getSerial()
            } else {
                Build.SERIAL
            }
        } else {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val serial = c.getMethod("get", String::class.java).invoke(c, "ro.serialno") as String
                serial
            } catch (e: Exception) {
                e.printStackTrace()
                "null"
            }
        }
        return serialNumber
    }

    fun shareByEmail(isChinese : Boolean, fileName : String, emails: String, fileUrl: String?, state : (Boolean, Boolean) -> Unit) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, not headers or bodies.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor).connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
        // The language flag selects both this host and the wording of the subject line built
        // below.
        val baseUrl = if (isChinese) "https://cn.share.example/" else "https://us.share.example/"
        val retrofit = Retrofit.Builder()
            .baseUrl(serverUrl(baseUrl))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        val api = retrofit.create(ShareApi::class.java)
        val theme = if (isChinese) "波形录制文件_$fileName" else "Recorded waveform file_$fileName"
        // fileUrl must be non-null here, because a null throws at this line before any request is
        // enqueued.
        val apiCall = api.sendShareEmail(emails, fileUrl!!, "5", theme, " ", " ", getSerialNumber(), "10")

        apiCall.enqueue(ShareResultCallback(state))
    }

    private class ShareResultCallback(val state : (Boolean, Boolean) -> Unit) : Callback<MailboxShareEntity> {
        override fun onResponse(call: Call<MailboxShareEntity>, response: Response<MailboxShareEntity>) {
            // state is (success, finished), and finished is always true.
            if (response.body() != null) {
                setShareInfo(response.body())
                // Only a reply with code 0 counts as success; for example, code 1 gives (false,
                // true).
                if (getShareInfo() != null && getShareInfo()?.code == 0) {
                    state.invoke(true, true)
                } else {
                    state.invoke(false, true)
                }
            } else state.invoke(false, true)
        }

        override fun onFailure(call: Call<MailboxShareEntity>, t: Throwable) {
            // Network failures still report finished, so the caller can stop waiting whatever the
            // outcome.
            state.invoke(false, true)
        }
    }
}
