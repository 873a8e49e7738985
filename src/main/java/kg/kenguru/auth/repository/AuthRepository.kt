/*
 * Wraps the authentication network calls and turns every outcome into a KNResult, with the error
 * side carrying a message that can be shown to the user. Registration only requests a code for a
 * phone number, while login also stores the returned tokens as an Account. All failures pass
 * through handleError, which picks a localized text or the server's message depending on the
 * exception type.
 */
package kg.kenguru.auth.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.auth.R
import kg.kenguru.core.account.Account
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.model.AuthResponse
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException

internal class AuthRepository(
    private val context: Context,
    private val accountManager: AccountManager,
    private val apiService: ApiService
) {

    suspend fun registration(phone: String): KNResult<Unit, String> = try {
        apiService.register(mapOf("phone" to phone))
        Success(Unit)
    } catch (e: Exception) {
        handleError(e)
    }

    /**
     * On success the whole response is returned, and the tokens are saved only when the response
     * has a data section.
     */
    suspend fun login(phone: String, code: String, deviceId: String): KNResult<AuthResponse, String> = try {
        val resp = apiService.login(
            mapOf(
                "phone" to phone,
                "code" to code,
                "deviceId" to deviceId
            )
        )
        resp.data?.let { data ->
            accountManager.addAccount(Account(data.token?.access, data.token?.refresh))
        }
        Success(resp)
    } catch (e: Exception) {
        handleError(e)
    }

    /**
     * Host lookup failures get the network text, HTTP errors get the message parsed from the error
     * body, and any other exception gets the generic text.
     */
    private fun handleError(e: Throwable): Failure<String> =
        when (e) {
            is UnknownHostException -> Failure(networkErrorText())
            is HttpException -> {
                val json = e.response()?.let { response ->
                    try {
                        val errorAdapter = Moshi.Builder().build().adapter(KGError::class.java)
                        // A missing error body is parsed as an empty JSON object, and a body that
                        // fails to parse yields null.
                        errorAdapter.fromJson(response.errorBody()?.string() ?: "{}")
                    } catch (ignored: Exception) {
                        null
                    }
                }
                // Uses the server's error_info message whenever the body parsed and contains one.
                Failure(json?.error_info?.message ?: "")
            }
            else -> Failure(unknownErrorText())
        }

    private fun unknownErrorText() = context.getString(R.string.unknown_error)

    private fun networkErrorText() = context.getString(R.string.network_error)
}
