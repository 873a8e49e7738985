/*
 * Wraps each ApiService call used by the cart, order, payment, location and profile flows in a
 * try/catch that returns Success with the response, or the Failure<String> built by handleError.
 * Several methods build their request bodies here as maps keyed with the server's field names.
 * handleError sorts exceptions into three cases. An unknown host gives the network error text. An
 * HTTP error gives the message parsed from its error body. Anything else gives the unknown error
 * text. The class holds no state beyond the injected Context and ApiService, so the methods can be
 * called in any order.
 */
package kg.kenguru.cart.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.cart.R
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Location
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException

class CartRepository(private val context: Context, private val apiService: ApiService) {

    /**
     * paymentMethodId is forwarded unchanged, so a null value reaches ApiService as null.
     */
    suspend fun fetchCart(paymentMethodId: String?) = try {

        Success(apiService.fetchCart(paymentMethodId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun fetchOrderHistory(limit: Int, offset: Int) = try {

        Success(apiService.fetchOrderHistory(limit, offset))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun cleanCart() = try {

        Success(apiService.cleanCart())
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun changeDishCount(menuId: String, count: Int) = try {
        // The body is typed Map<String, Any> so that the String menu id and the Int count can
        // share one map.
        val map = mutableMapOf<String, Any>()
        map["menu_id"] = menuId
        map["count"] = count
        Success(apiService.changeDishCount(map))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun pickUp(pickup: Boolean) = try {
        val map = mutableMapOf<String, Any>()
        map["pick_up"] = pickup
        Success(apiService.pickUp(map))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun deleteCartItem(itemId: String) = try {

        Success(apiService.deleteCartItem(itemId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun deleteOrderFromHistory(orderId: String) = try {

        Success(apiService.deleteOrderFromHistory(orderId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun getTracker(orderId: String) = try {

        Success(apiService.getTracker(orderId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun storeRate(orderId: String, actionType: String, rate: Int, comment: String?) = try {
        // The rating value travels under the "count" key, not "rate". The comment may be null, so
        // the map's values are nullable.
        val map = mapOf(
            "id" to orderId,
            "actionType" to actionType,
            "count" to rate,
            "comment" to comment
        )
        Success(apiService.orderRate(map))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun confirmOrder(storeComment: String, driver_comment: String) = try {

        // confirmOrder, checkOrder, checkOrderBalance and checkOrderOdengi all send this same
        // two-key body. Any key renamed here must change in all four methods.
        val map = mapOf("store_comment" to storeComment, "driver_comment" to driver_comment)

        Success(apiService.confirmOrder(map))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun checkOrder(storeComment: String, driver_comment: String) = try {

        val map = mapOf("store_comment" to storeComment, "driver_comment" to driver_comment)

        Success(apiService.checkOrder(map))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun checkOrderBalance(
        phone: String,
        storeComment: String,
        driver_comment: String
    ) =
        try {

            // The phone number goes to ApiService as its own argument, separate from the comments
            // map.
            val map = mapOf("store_comment" to storeComment, "driver_comment" to driver_comment)

            Success(
                apiService.checkOrderBalance(
                    phone,
                    map
                )
            )
        } catch (e: Exception) {

            handleError(e)
        }

    suspend fun checkOrderOdengi(
        phone: String,
        storeComment: String,
        driver_comment: String
    ) =
        try {

            val map = mapOf("store_comment" to storeComment, "driver_comment" to driver_comment)

            Success(
                apiService.checkOrderOdengi(
                    phone,
                    map
                )
            )
        } catch (e: Exception) {

            handleError(e)
        }

    /**
     * otp is nullable and is forwarded unchanged.
     */
    suspend fun checkOrderBalanceSms(order_id: String, otp: String?) =
        try {

            Success(
                apiService.checkOrderBalanceSms(
                    order_id,
                    otp
                )
            )
        } catch (e: Exception) {

            handleError(e)
        }

    suspend fun repeatOrder(orderId: String) = try {

        Success(apiService.repeatOrder(orderId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun saveFavoritePlace(placeId: String) = try {

        Success(apiService.saveFavoritePlace(placeId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun deleteFavoritePlace(placeId: String) = try {

        Success(apiService.deleteFavoritePlace(placeId))
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun getLastLocation() = try {

        // Only the response's data field is wrapped in Success, so callers get the payload rather
        // than the envelope.
        Success(apiService.getLastLocation().data)
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun setLocation(location: Location) = try {

        // The !! on lat, lng and description throws NullPointerException when one of them is null.
        // That exception is caught below and ends in the else branch of handleError, giving the
        // unknown error text. address is not forced, so it can be sent as null.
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
     * Callers pass the caught Exception. A Failure built here never carries a null string, though
     * it can carry an empty one.
     */
    private fun handleError(e: Throwable): Failure<String> {
        return when (e) {
            is UnknownHostException -> {
                // Raised when the host name cannot be resolved, typically because there is no
                // connectivity. The user sees the network error text.
                Failure(networkErrorText())
            }

            is HttpException -> {
                // Stays empty when the response or its error body is missing or when the body has
                // no error_info message. In those cases the Failure carries an empty string; a
                // body that fails to parse gives the unknown-error text.
                var errString = ""
                e.response()?.let {
                    try {
                        // A new Moshi instance and KGError adapter are built on every HTTP
                        // failure. errorBody().string() reads the body stream, so the body is read
                        // only once.
                        errString =
                            Moshi.Builder().build().adapter(KGError::class.java)
                                .fromJson(it.errorBody()?.string() ?: "{}")?.error_info?.message ?: ""
                    } catch (e: Exception) {
                        errString = unknownErrorText()
                    }
                }
                Failure(errString)
            }
            else -> {
                // Reached by every other exception, including errors thrown while handling a
                // successful response and the NullPointerException from setLocation.
                Failure(unknownErrorText())
            }
        }
    }

    suspend fun getPaymentsMethod() = try {

        Success(apiService.getPaymentsMethod())
    } catch (e: Exception) {

        handleError(e)
    }

    private fun unknownErrorText(): String {
        // Strings are looked up through the injected Context when each error is handled.
        return context.getString(R.string.unknown_error)
    }

    private fun networkErrorText(): String {
        return context.getString(R.string.network_error)
    }

    suspend fun getProfile() = try {

        // Unwraps data in the same way as getLastLocation.
        Success(apiService.getProfile().data)
    } catch (e: Exception) {

        handleError(e)
    }

    suspend fun savedCards() = try {

        Success(apiService.getSavedCards())
    } catch (e: Exception) {

        handleError(e)
    }

}
