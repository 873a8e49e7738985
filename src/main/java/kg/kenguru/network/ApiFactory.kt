/*
 * Builds the Retrofit ApiService. The service is backed by an OkHttp client that stamps each
 * request with the account's current token and hands 401 replies to the authenticator. Replies are
 * decoded with the supplied Moshi instance.
 */
package kg.kenguru.network

import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import kg.kenguru.core.account.AccountManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Milliseconds, applied alike to connect, read and write, so 30 seconds each.
 */
const val HTTP_TIMEOUT = 30_000L

class ApiFactory(
    private var baseUrl: String,
    private val manager: AccountManager,
    private val moshi: Moshi,
    private val authenticator: KGAuthenticator,
) {
    /**
     * Each call builds a fresh client and Retrofit instance; Retrofit rejects a baseUrl not ending
     * in '/', which relative paths like "banners" rely on.
     */
    fun createService(): ApiService = Retrofit.Builder()
        .client(okHttpInstance())
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ApiService::class.java)


    /**
     * The token is read inside the interceptor on every request, so a token changed in the manager
     * reaches later requests without rebuilding the client.
     */
    private fun okHttpInstance(): OkHttpClient = OkHttpClient.Builder()
            .apply {
                // Attach the current account token to every request
                addInterceptor { chain ->
                    chain.proceed(
                        chain.request()
                            .newBuilder()
                            .addHeader("Authorization", manager.getCurrentToken())
                            .build()
                    )
                }
            }
            // A 401 refreshes the token and repeats the request once
            .authenticator(authenticator)
            .connectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .build()

}
