/*
 * Refreshes the token pair. It sends the stored refresh token as the Authorization header in a GET
 * to auth/refresh and stores the returned access and refresh tokens through AccountManager. It
 * then reports success to the callback. The request is asynchronous, so the callback runs on an
 * OkHttp thread, and KGAuthenticator blocks on a latch until it fires.
 */
package kg.kenguru.network

import kg.kenguru.core.SERVER_SETTING
import kg.kenguru.core.account.Account
import kg.kenguru.core.account.AccountManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.io.IOException

class TokenRefresher constructor(private val accountManager: AccountManager) {

    fun updateToken(callback: (success: Boolean) -> Unit) {
        // A new client is built for each refresh with no authenticator, so a 401 from the refresh
        // endpoint reaches onResponse as an unsuccessful response rather than starting another
        // refresh.
        okHttpClient()
                .newCall(
                        Request
                                .Builder()
                                .get()
                                .header("Authorization", accountManager.getRefreshToken())
                                .url((System.getProperty(SERVER_SETTING) ?: "https://api.delivery.example/v1/") + "auth/refresh")
                                .build())
                .enqueue(object : Callback {
                    // Network or I/O failures and refused refreshes report false.
                    override fun onFailure(call: Call, e: IOException) {
                        callback(false)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            // The new pair is read from data.token in the JSON body, as in
                            // {"data":{"token":{"access":…,"refresh":…}}}.
                            val token = JSONObject(response.body?.string())
                                    .optJSONObject("data")
                                    ?.optJSONObject("token")
                            // The pair is stored before callback(true), so a waiting caller reads
                            // the new access token from AccountManager.
                            accountManager.addAccount(
                                    Account(
                                            access = token?.optString("access"),
                                            refresh = token?.optString("refresh")
                                    )
                            )
                            callback(true)
                        } else {
                            // The body of an unsuccessful response is never read, so the response
                            // is closed here to release its connection.
                            response.close()
                            callback(false)
                        }
                    }

                })
    }

    private fun okHttpClient(): OkHttpClient {
        return OkHttpClient
                .Builder()
                .build()

    }

    private fun logger(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }
}
