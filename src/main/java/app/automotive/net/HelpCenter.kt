/*
 * Fetches a help JSON document with Retrofit and keeps the last decoded reply in memory. fetchHelp
 * builds a client on serverUrl(baseUrl), requests help_v2.json through HelpService and enqueues
 * HelpCallback. The callback decodes the raw body into an HttpResponseEntity and overwrites
 * cachedResponse, which getCachedResponse returns. getLanguageId is separate from the fetch and
 * maps the default locale to a language id.
 */
package app.automotive.net

import android.util.Log
import app.io.readAll
import com.brinodex.instr.InstrContextLog
import com.brinodex.util.Codecs
import java.io.IOException
import java.util.Locale
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET

object HelpCenter {
    private var baseUrl = "http://assets.example/static/osc/"

    /**
     * Starts as an empty default entity, so readers get a non-null value before the first reply;
     * each response replaces it.
     */
    private var cachedResponse: HttpResponseEntity = HttpResponseEntity()
    fun getCachedResponse(): HttpResponseEntity = cachedResponse

    // Maps the default locale to the language id used by the help service
    fun getLanguageId(): String {
        val locale = Locale.getDefault()
        // For example, Taiwan Chinese gives "zh_TW"; "en_US" matches no case and falls to the
        // default "1001".
        val lang = "${locale.language}_${locale.country}"
        InstrContextLog.Trg.logd("getLanguageID:$lang")
        return when (lang) {
            "zh_TW", "zh_HK" -> "221"
            "zh_CN" -> "1002"
            "it_IT" -> "1003"
            "de_DE" -> "1"
            "ja_JP" -> "2"
            "ru_RU" -> "3"
            "es_ES" -> "5"
            "pt_PT" -> "6"
            "nl_NL" -> "9"
            "ko_KR" -> "14"
            "fr_FR" -> "4"
            else -> "1001"
        }
    }

    fun fetchHelp() {
        // No converter is added, so the body stays a raw ResponseBody and is decoded by hand in
        // the callback.
        val retrofit = Retrofit.Builder()
            .baseUrl(serverUrl(baseUrl))
            .build()
        val service = retrofit.create(HelpService::class.java)
        val call: Call<ResponseBody> = service.getHelpJson()
        // Asynchronous: fetchHelp returns before the cache changes, and onFailure leaves the cache
        // untouched.
        call.enqueue(HelpCallback())
    }

    class HelpCallback : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Log.e("retrofit", "onFailure: ${t.message}")
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            try {
                // Falls back to an empty entity when the body cannot be read or decoded
                val obj = try {
                    Codecs.secondaryCodec.decode(
                        HttpResponseEntity.serializer(),
                        response.body()?.byteStream()?.reader()?.readAll() ?: ""
                    )
                } catch (t: Throwable) {
                    Log.e("retrofit", "onFailure: $t")
                    HttpResponseEntity()
                }
                cachedResponse = obj
                Log.e("retrofit", "onResponse: $cachedResponse")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    interface HelpService {
        @GET("help_v2.json")
        fun getHelpJson(): Call<ResponseBody>
    }
}
