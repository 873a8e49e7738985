/*
 * Wraps the ApiService search and ordering calls so that each returns a KNResult: Success with the
 * response payload, or Failure with a message string for display. Each public method awaits one
 * ApiService call inside try and passes any caught exception to handleError. handleError turns
 * host lookup failures and unexpected exceptions into localized strings read through the Context,
 * and HTTP errors into the message parsed from the server's error body. searchDishes also reshapes
 * per-store results into one flat list.
 */
package kg.kenguru.search.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.model.HeaderItem
import kg.kenguru.model.OrderItem
import kg.kenguru.model.SearchPlace
import kg.kenguru.model.SearchTag
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import kg.kenguru.search.R
import retrofit2.HttpException

class SearchRepository(private val context: Context, private val apiService: ApiService) {
    suspend fun fetchDefaultSearchPage(): KNResult<List<SearchTag>, String> {
        return try {
            val response = apiService.defaultSearchPage()

            Success(response.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    /**
     * search, limit and offset are sent as a single query map, so paging works by raising offset
     * in steps of limit.
     */
    suspend fun searchPlaces(search: String, limit: Int, offset: Int): KNResult<List<SearchPlace>, String> {
        return try {
            val queries = mapOf<String, Any>("search" to search, "limit" to limit, "offset" to offset)
            val response = apiService.searchPlace(queries)

            Success(response.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun searchTags(search: String, limit: Int, offset: Int): KNResult<List<SearchTag>, String> {
        return try {
            val queries = mapOf<String, Any>("search" to search, "limit" to limit, "offset" to offset)
            val response = apiService.searchTag(queries)

            Success(response.data)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun searchDishes(search: String, limit: Int, offset: Int): KNResult<List<Any>, String> {
        return try {
            val queries = mapOf<String, Any>("search" to search, "limit" to limit, "offset" to offset)
            val response = apiService.searchDish(queries)

            // Flatten: a header per store followed by its dishes
            val result = arrayListOf<Any>()
            for (item in response.data) {
                // The header's second value is the store's dish count as text, so stores with 3
                // and 1 dishes yield Header("3"), three dishes, Header("1"), one dish: six entries
                // in total.
                result.add(HeaderItem(item.store.name, item.items.size.toString()))

                for (menu in item.items) {
                    result.add(menu)
                }
            }

            Success(result)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun addDish(menuId: String, count: Int): KNResult<OrderItem, String> {
        return try {
            // The server's reply is itself the OrderItem, not wrapped in a data field like the
            // search responses.
            val params = mapOf<String, Any>("menu_id" to menuId, "count" to count)
            val response = apiService.addDish(params)

            Success(response)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun handleError(e: Throwable): Failure<String> {
        return when (e) {
            is UnknownHostException -> Failure(networkErrorText())
            is HttpException -> {
                // An HTTP failure without a readable error body, or whose body has no error_info
                // message, still ends as a Failure, carrying this initial value.
                var message = ""
                val response = e.response()

                if (response != null) {
                    try {
                        val moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(KGError::class.java)
                        // A null error body is parsed as "{}" instead, and any parsing exception
                        // is swallowed below, so message keeps its initial value.
                        val error = adapter.fromJson(response.errorBody()?.string() ?: "{}")

                        message = error?.error_info?.message ?: ""
                    } catch (e: Exception) {}
                }

                Failure(message)
            }
            else -> Failure(unknownErrorText())
        }
    }

    private fun unknownErrorText(): String {
        return context.getString(R.string.unknown_error)
    }

    private fun networkErrorText(): String {
        return context.getString(R.string.network_error)
    }

}
