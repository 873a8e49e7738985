/*
 * Saves or deletes a favorite place through ApiService and wraps the result as KNResult.
 * Completion gives Success(null). Any exception becomes a Failure holding text from handleError,
 * which classifies the exception as network, HTTP or unknown.
 */
package kg.kenguru.domain

import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException

class FavoritePlaceStateUseCase(private val api: ApiService) {

    /**
     * KNResult<Nothing?, String>: success carries no value, failure carries a user-facing message.
     */
    suspend fun saveFavorite(placeId: String): KNResult<Nothing?, String> {
        return try {
            api.saveFavoritePlace(placeId)

            Success(null)
        } catch (e: Exception) {
            Failure(handleError(e))
        }
    }


    suspend fun deleteFavorite(placeId: String): KNResult<Nothing?, String> {
        return try {
            api.deleteFavoritePlace(placeId)

            Success(null)
        } catch (e: Exception) {
            Failure(handleError(e))
        }
    }

    /**
     * An HttpException has its error body decoded as KGError and returns error_info.message. For
     * example, {"error_info":{"message":"Already saved"}} gives Already saved.
     * UnknownHostException maps to Network Error and any other exception to Unknown Error.
     */
    private fun handleError(e: Throwable?): String {
        var errorText: String = ""

        if (e is UnknownHostException) {
            errorText = "Network Error"
        } else if (e is HttpException) {

            var errorParse: KGError?
            try {
                val adapter = Moshi.Builder()
                    .build()
                    .adapter(KGError::class.java)

                // An absent body falls back to {} and parse errors are caught, so an HTTP failure
                // without a message yields an empty string.
                errorParse = adapter.fromJson(e.response()?.errorBody()?.string() ?: "{}")
            } catch (e: Exception) {
                errorParse = null
            }

            if (errorParse != null) {
                errorParse.error_info?.message?.let { errorText = it }
            }

        } else {
            errorText = "Unknown Error"
        }

        return errorText
    }

}
