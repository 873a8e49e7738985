/*
 * Turns ApiService calls into KNResult values, so callers get a Success or a Failure and never an
 * exception. There are two failure paths. fetchFeed, fetchRec and fetchCat log the exception
 * through reportError and return a Failure holding e.mappingError(). The other calls return a
 * Failure holding a user-facing String built by handleError, which reads string resources from the
 * Context or the server's error body. The class keeps no mutable state, so calls can happen in any
 * order.
 */
package kg.kenguru.feed.repository

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.feed.R
import kg.kenguru.feed.exception.FeedException
import kg.kenguru.model.Banner
import kg.kenguru.model.CurrentOrder
import kg.kenguru.model.FeedAdapterItem
import kg.kenguru.model.Location
import kg.kenguru.model.LocationHistory
import kg.kenguru.model.OrderHistoryItem
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import kg.kenguru.network.mappingError
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

class FeedRepository(
    private val context: Context,
    private val apiService: ApiService
) {

    /**
     * Only the data list of the response reaches the caller.
     */
    suspend fun fetchFeed(): KNResult<List<FeedAdapterItem>, Exception> =
        try {
            Success(apiService.fetchFeed().data)
        } catch (e: Exception) {
            reportError(e)
            Failure(e.mappingError())
        }

    suspend fun fetchRec(): KNResult<FeedAdapterItem, Exception> =
        try {
            // Unlike fetchFeed, this returns the whole API response unwrapped.
            Success(apiService.fetchRec())
        } catch (e: Exception) {
            reportError(e)
            Failure(e.mappingError())
        }

    suspend fun fetchCat(): KNResult<FeedAdapterItem, Exception> =
        try {
            Success(apiService.fetchCat())
        } catch (e: Exception) {
            reportError(e)
            Failure(e.mappingError())
        }

    /**
     * The Success value may be null when the response carries no location.
     */
    suspend fun getLastLocation(): KNResult<Location?, String> =
        try {
            Success(apiService.getLastLocation().data)
        } catch (e: Exception) {
            handleError(e)
        }

    suspend fun getBanner(): KNResult<Banner?, String> =
        try {
            // Only the first banner is used, and an empty list gives Success(null) rather than a
            // Failure.
            Success(apiService.getBanner().data.firstOrNull())
        } catch (e: Exception) {
            handleError(e)
        }

    suspend fun fetchActiveOrder(): KNResult<OrderHistoryItem, String> =
        try {
            Success(apiService.fetchActiveOrder())
        } catch (e: Exception) {
            handleError(e)
        }

    suspend fun fetchCurrentOrder(): KNResult<CurrentOrder, String> =
        try {
            // A null data field becomes CurrentOrder(0, emptyList()), so the caller still gets a
            // Success.
            Success(apiService.getCurrentOrder().data ?: CurrentOrder(0, emptyList()))
        } catch (e: Exception) {
            handleError(e)
        }

    suspend fun getLocationHistory(): KNResult<LocationHistory, String> =
        try {
            Success(apiService.getLocationHistory())
        } catch (e: Exception) {
            handleError(e)
        }

    /**
     * The !! checks throw inside the try: a null lat, for example, raises NullPointerException,
     * which handleError maps to the unknown-error text. Address is passed as is and may be null.
     */
    suspend fun setLocation(location: Location): KNResult<Response<Void?>, String> =
        try {
            Success(
                apiService.setLocation(
                    mapOf(
                        "lat" to location.lat!!,
                        "lng" to location.lng!!,
                        "address" to location.address,
                        "description" to location.description!!
                    )
                )
            )
        } catch (e: Exception) {
            handleError(e)
        }

    /**
     * Maps UnknownHostException to the network-error text and HttpException to the server's
     * message. Every other throwable gets the unknown-error text.
     */
    private fun handleError(e: Throwable): Failure<String> =
        when {
            e is UnknownHostException -> Failure(networkErrorText())
            e is HttpException -> {
                val response = e.response()
                val text: String = if (response != null) {
                    // Any failure while reading or parsing the error body yields an empty message
                    val kgError = try {
                        // A new Moshi adapter is built on every HTTP failure.
                        val jsonAdapter: JsonAdapter<KGError> = Moshi.Builder()
                            .build()
                            .adapter(KGError::class.java)
                        // A missing error body is parsed as an empty JSON object instead of
                        // skipping the parse.
                        val errorBody: String = response.errorBody()?.string() ?: "{}"
                        jsonAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                        null
                    }

                    if (kgError != null) {
                        kgError.error_info?.message ?: ""
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // The text can be an empty string when the body has no error_info message.
                Failure(text)
            }
            else -> Failure(unknownErrorText())
        }

    private fun unknownErrorText(): String =
        context.getString(R.string.unknown_error)

    private fun networkErrorText(): String =
        context.getString(R.string.network_error)

    /**
     * Logs at debug level under the same fixed label for all three fetch methods.
     */
    private fun reportError(e: Exception) {
        Timber.d(FeedException("FeedRepository.fetchFeed()", e))
    }
}
