/*
 * Uploads a local file as a multipart POST to one of two hosts chosen by a flag. If the server
 * answers with code 0, it hands the returned file URL to MailboxShareService for sharing by email.
 * upload builds a new OkHttp client and Retrofit instance on every call and enqueues the request
 * asynchronously. UploadCallback then reports back through the caller's state lambda as
 * (emailResult, uploadFail). The object-wide lastEntity keeps the most recent parsed response.
 */
package com.brinodex.vds.launch.userset.model

import app.automotive.net.serverUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File
import java.util.concurrent.TimeUnit

object FileUploader {
    /**
     * Holds the most recent non-null response body from any upload, overwritten by each callback
     * whatever its code.
     */
    private var lastEntity: UploadingEntity? = null

    /**
     * @param state [emailResult]|[uploadFail] -> ()
     */
    fun upload(
        chinaServer: Boolean,
        emails: String,
        filePath: String,
        state: (emailResult: Boolean, uploadFail: Boolean) -> Unit
    ) {
        // BODY level logs full request and response bodies, including the multipart file content.
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        // Connect and read each wait up to one minute; a timeout ends up in onFailure.
        val httpClient: OkHttpClient = OkHttpClient
            .Builder()
            .addInterceptor(logging)
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()


        // The same flag is passed on to UploadCallback, so the email step uses the matching
        // region.
        val domain = if (chinaServer) {
            "https://upload-cn.example/"
        } else {
            "https://upload-us.example/"
        }

        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(serverUrl(domain))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()

        val uploadApi: UploadApi = retrofit.create(UploadApi::class.java)
        val file = File(filePath)
        // The file is sent as text/plain whatever its content, and it is read when the request is
        // written, so it must still exist after upload returns.
        val requestFile: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"), file
        )

        val project_name: MultipartBody.Part =
            MultipartBody.Part.createFormData("project_name", "oscilloscope_share")
        // The part is named file and uses the file's own name as the filename.
        val file1: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, requestFile)


        val fileList: MutableList<MultipartBody.Part> = ArrayList<MultipartBody.Part>()
        fileList.add(project_name)
        fileList.add(file1)
        val call: Call<UploadingEntity> = uploadApi.uploadFile(fileList)
        // enqueue returns at once, so state is only called later from UploadCallback, never before
        // upload returns.
        call.enqueue(UploadCallback(state, chinaServer, file, emails))
    }

    interface UploadApi {
        @Multipart
        @POST("Home/HttApi/uploadFile")
        fun uploadFile(@Part file: List<MultipartBody.Part>): Call<UploadingEntity>
    }

    class UploadCallback(
        private val state: (emailResult: Boolean, uploadFail: Boolean) -> Unit,
        private val chinaServer: Boolean,
        private val file: File,
        private val emails: String
    ) : Callback<UploadingEntity> {
        /**
         * Network errors and timeouts report emailResult false and uploadFail true.
         */
        override fun onFailure(call: Call<UploadingEntity>, t: Throwable) {
            state(false, true)
        }

        override fun onResponse(
            call: Call<UploadingEntity>,
            response: Response<UploadingEntity>
        ) {
            // Retrofit gives a null body for non-2xx responses, which reports (false, true), as
            // does any code other than 0; only code 0 moves on to the email step.
            if (response.body() != null) {
                lastEntity = response.body()!!
                if (lastEntity?.code == 0) {
                    // file_url is passed as-is and may be null if the response has no data; the
                    // email step's two results go straight to state.
                    MailboxShareService.shareByEmail(
                        chinaServer, file.name, emails, lastEntity?.data?.file_url
                    ) { emailResult, uploadFail -> state(emailResult, uploadFail) }
                } else {
                    state(false, true)
                }
            } else state(false, true)
        }
    }
}
