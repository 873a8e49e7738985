/*
 * Wraps ApiService calls in KNResult so callers get Success or Failure instead of exceptions,
 * using FirebaseManager for the device token, the registration flag and the payment id. Token and
 * version errors pass through mappingError, while cart and active-order errors carry only the
 * exception's localized message.
 */
package kg.kenguru.notification

import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.core.notification.FirebaseManager
import kg.kenguru.model.CartItem
import kg.kenguru.model.OrderHistoryItem
import kg.kenguru.network.ApiService
import kg.kenguru.network.mappingError
import org.json.JSONObject

class KNFirebaseRepository(
    private val apiService: ApiService,
    val manager: FirebaseManager
) {

    suspend fun registrationFirebaseID(): KNResult<Unit, Exception> {
        return try {
            // A missing token fails the null check and ends up in the failure branch
            manager.getFirebaseToken()?.let { token ->
                apiService.updateDeviceToken(mapOf("token" to token))
                Success(manager.registerToken(true))
            }!!
        } catch (ex: Exception) {
            // Any failure, including a missing token or a failed upload, records the registration
            // as not done.
            manager.registerToken(false)
            Failure(ex.mappingError())
        }
    }

    suspend fun checkUpdate(): KNResult<JSONObject, Exception> {
        return try {
            val req = apiService.version("1.8.4.0")
            val body = req.body()
            if (body != null) Success(JSONObject(body))
            else {
                // A null body is not treated as an error: the error body is parsed as JSON and
                // still returned as Success, and unparsable content throws into Failure.
                Success(JSONObject(req.errorBody()?.string()))
            }
        } catch (ex: Exception) {
            Failure(ex.mappingError())
        }
    }

    suspend fun fetchCart() = try {
        Success(apiService.fetchCart(manager.paymentId()))
    } catch (ex: Exception) {
        Failure(ex.localizedMessage)
    }

    suspend fun fetchActiveOrder() = try {
        Success(apiService.fetchActiveOrder())
    } catch (ex: Exception) {
        Failure(ex.localizedMessage)
    }
}
