/*
 * Wraps ApiService calls for favorites, adding a dish and dish search, and returns each result as
 * Success or, on any exception, as a Failure carrying a user-facing message. Each public suspend
 * method runs one network call inside try/catch and hands errors to handleError. handleError picks
 * the message by exception type: a string resource for a missing host or any other error, or the
 * server's error_info message read from an HTTP error body. searchDishes also flattens grouped
 * results into one mixed list of headers and dishes.
 */
package kg.kenguru.favorites.repository

import android.content.Context
import com.squareup.moshi.Moshi
import java.net.UnknownHostException
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.favorites.R
import kg.kenguru.model.FavoriteDish
import kg.kenguru.model.FavoriteItem
import kg.kenguru.model.HeaderItem
import kg.kenguru.model.OrderItem
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import retrofit2.HttpException
import retrofit2.Response

class FavoritesRepository(private val context: Context,
                          private val apiService: ApiService) {

    suspend fun fetchFavoriteRestaurant(): KNResult<FavoriteItem, String> {
        return try{
            Success(apiService.fetchFavoritePlace())
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun fetchFavoriteDish(): KNResult<FavoriteDish, String> {
        return try{
            Success(apiService.fetchFavoriteDish())
        } catch (e: Exception) {
            handleError(e)
        }
    }

    /**
     * The Retrofit Response is wrapped as is, so callers read its status code themselves.
     */
    suspend fun deleteDishFromFavorite(itemId: String): KNResult<Response<Void>, String> {
        return try{
            Success(apiService.deleteDishFromFavorite(itemId))
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun addDish(menuId: String, count: Int): KNResult<OrderItem, String> {
        return try{
            // The request body is a map that mixes String and Int values under the keys menu_id
            // and count.
            val data = mapOf("menu_id" to menuId, "count" to count)

            Success(apiService.addDish(data))
        } catch (e: Exception) {
            handleError(e)
        }
    }

    suspend fun searchDishes(search: String, limit: Int, offset: Int): KNResult<List<Any>, String> {
        return try{
            val data = mapOf("search" to search, "limit" to limit, "offset" to offset)

            val searchResult = apiService.searchDish(data)
            // Flatten into a store header followed by that store's dishes
            val items = ArrayList<Any>()
            for (item in searchResult.data){
                // Each header carries the store name and its dish count as text, and that store's
                // dishes follow it; a store with 3 dishes adds a header with "3" and then 3 items.
                items.add(HeaderItem(item.store.name, item.items.size.toString()))
                item.items.forEach { dishItem ->
                    items.add(dishItem)
                }
            }
            // If no stores match, the result is an empty list inside Success.
            Success(items)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun handleError(t: Throwable): Failure<String> {
        return when (t) {
            is UnknownHostException -> Failure(networkErrorText())
            is HttpException -> {
                val response = t.response()
                val error: KGError? =
                    if (response == null) {
                        null
                    } else {
                        try {
                            val moshi = Moshi.Builder().build()
                            val adapter = moshi.adapter(KGError::class.java)
                            // A missing error body falls back to an empty JSON object so that
                            // parsing can still be tried.
                            val errorBody = response.errorBody()?.string() ?: "{}"
                            adapter.fromJson(errorBody)
                        } catch (ex: Exception) {
                            null
                        }
                    }
                // Without a parsed message, the Failure holds an empty string, not the
                // unknown-error text.
                val errorMessage = error?.error_info?.message ?: ""
                Failure(errorMessage)
            }
            else -> {
                // Any exception other than the two types above gets the localized unknown-error
                // text.
                Failure(unknownErrorText())
            }
        }
    }

    private fun unknownErrorText() = context.getString(R.string.unknown_error)
    private fun networkErrorText() = context.getString(R.string.network_error)
}
