/*
 * Fetches the list of payment methods through the API service and wraps the outcome in a KNResult,
 * turning any exception into a Failure that carries a message string for the user. Host-lookup
 * failures and unrecognized exceptions map to string resources read through the context, while
 * HTTP errors take their message from the JSON error body.
 */
package kg.kenguru.payment_methods.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.model.PaymentObjectResponse
import kg.kenguru.model.R
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException

class PaymentRepository(
    private val context: Context,
    private val apiService: ApiService
) {
    suspend fun getPaymentsMethod(): KNResult<PaymentObjectResponse, String> {
        return try {
            Success(apiService.getPaymentsMethod())

        } catch (e: Exception) {
            // Catches Exception rather than Throwable, so throwables outside Exception propagate
            // to the caller.
            handleError(e)
        }
    }

    private fun handleError(e: Throwable): Failure<String> {
        return when (e) {
            is UnknownHostException -> Failure(
                networkErrorText()
            )
            is HttpException -> {
                var error: String = ""
                // With no response, or a body that cannot be read or parsed, the Failure carries
                // an empty string instead of a resource message.
                e.response()?.let {
                    try {
                        val moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(KGError::class.java)
                        error = adapter.fromJson(it.errorBody()?.string() ?: "{}")?.error_info?.message?: ""
                    } catch (e: Exception) {
                        error = ""
                    }
                }

                Failure(
                    error
                )
            }
            else -> Failure(
                unknownErrorText()
            )
        }
    }

    private fun unknownErrorText(): String {
        return context.getString(R.string.unknown_error)
    }

    private fun networkErrorText(): String {
        return context.getString(R.string.network_error)
    }

}
