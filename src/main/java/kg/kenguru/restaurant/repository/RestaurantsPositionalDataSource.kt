/*
 * Feeds a paged list of places from the API, with one limit/offset request per page. Both load
 * callbacks go through load. It posts LOADING to networkEvent, then either SUCCESS followed by the
 * results, or FAIL and no results.
 */
package kg.kenguru.restaurant.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource
import kg.kenguru.model.Place
import kg.kenguru.network.ApiService
import kotlinx.coroutines.runBlocking

/**
 * The stores of one category, a page at a time (GET place/{category}?limit&offset). Paging calls
 * it on a background thread, so the network events are posted.
 */
class RestaurantsPositionalDataSource(
    private val category: String,
    private val api: ApiService
) : PositionalDataSource<Place>() {

    enum class NetworkEvent { LOADING, FAIL, SUCCESS }

    val networkEvent = MutableLiveData<NetworkEvent>()

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Place>) {
        // The total passed to paging is never below what was actually loaded: with start 0, 20
        // places and a reported count of 12, it passes 20.
        load(params.requestedStartPosition, params.requestedLoadSize) { places, count ->
            callback.onResult(places, params.requestedStartPosition, maxOf(count, params.requestedStartPosition + places.size))
        }
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Place>) {
        load(params.startPosition, params.loadSize) { places, _ -> callback.onResult(places) }
    }

    private fun load(offset: Int, limit: Int, result: (List<Place>, Int) -> Unit) {
        networkEvent.postValue(NetworkEvent.LOADING)
        try {
            val data = runBlocking { api.fetchRestaurants(category, limit, offset) }.data
            networkEvent.postValue(NetworkEvent.SUCCESS)
            result(data.places, data.count)
        } catch (e: Exception) {
            networkEvent.postValue(NetworkEvent.FAIL)
        }
    }
}
