/*
 * Wraps each ApiService call for a place's menu, rules, info, discounts, recommendations and cart
 * items in a KNResult, so callers get Success or Failure instead of exceptions. Each suspend
 * method makes one request and either unwraps the response's data field or returns the whole
 * response. Any Exception goes to handleError, which picks a localized string from the Context or
 * the server's message.
 */
package kg.kenguru.restaurant.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Discount
import kg.kenguru.model.Menu
import kg.kenguru.model.OrderItem
import kg.kenguru.model.Place
import kg.kenguru.model.Recommendation
import kg.kenguru.model.Rule
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException

class PlaceRepository(
    private val context: Context,
    val apiService: ApiService
) {

    suspend fun fetchMenu(placeId: String): KNResult<List<Menu>, String> {
        return try {
            val res = apiService.fetchMenu(placeId)
            // Only the payload is kept; the rest of the response envelope is dropped.
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchStoreByID(placeId: String): KNResult<Place, String> {
        return try {
            val res = apiService.fetchStoreByID(placeId)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchRecommendationByID(id: String): KNResult<Recommendation, String> {
        return try {
            val res = apiService.fetchRecommendationByID(id)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchCategoriesByID(id: String): KNResult<Recommendation, String> {
        return try {
            val res = apiService.fetchCategoriesByID(id)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchSortedMenu(placeId: String, sortedBy: String): KNResult<List<Menu>, String> {
        return try {
            val res = apiService.fetchSortedMenu(placeId, sortedBy)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun addDish(menuId: String, count: Int): KNResult<OrderItem, String> {
        return try {
            // addDish("12", 2) sends the map {"menu_id": "12", "count": 2} as the request body.
            val body = mapOf("menu_id" to menuId, "count" to count)
            val res = apiService.addDish(body)
            // Unlike the fetch methods, the whole response is returned, not its data field.
            Success(res)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun deleteDish(itemId: String): KNResult<Any, String> {
        return try {
            val res = apiService.deleteDish(itemId)
            Success(res)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    /**
     * The raw response is returned typed as Any, so callers must cast it; limit and offset are
     * passed through unchanged for paging.
     */
    suspend fun fetchSortedPlaces(category: String, limit: Int, offset: Int): KNResult<Any, String> {
        return try {
            val res = apiService.fetchRestaurants(category, limit, offset)
            Success(res)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchRule(placeId: String): KNResult<List<Rule>, String> {
        return try {
            val res = apiService.fetchRule(placeId)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchInfo(placeId: String): KNResult<List<String>, String> {
        return try {
            val res = apiService.fetchInfo(placeId)
            Success(res.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchDiscounts(placeId: String): KNResult<List<Discount>, String> {
        return try {
            Success(apiService.fetchDiscounts(placeId).data)
        } catch (e: Exception) {
            // This explicit return yields the same Failure as the expression form used in the
            // other methods.
            return handleError(e)
        }
    }

    // Turns a request error into a message; HTTP errors use the server's error_info message.
    private fun handleError(e: Throwable): Failure<String> {
        return when (e) {
            is UnknownHostException-> Failure(networkErrorText())
            is HttpException -> {
                val errorText = e.response()?.let {
                    // A body that fails to parse gives null, so a malformed error body falls
                    // through to the empty message.
                    return@let try {
                        Moshi.Builder()
                            .build()
                            .adapter(KGError::class.java)
                            .fromJson(it.errorBody()?.string() ?: "{}")
                    } catch (e: Exception) {
                        null
                    }
                }?.error_info?.message ?: ""

                return Failure(errorText)
            }
            else -> Failure(unknownErrorText())
        }
    }

    private fun unknownErrorText() = context.getString(R.string.unknown_error)
    private fun networkErrorText() = context.getString(R.string.network_error)
}
