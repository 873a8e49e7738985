package kg.kenguru.restaurant.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import kg.kenguru.model.Place
import kg.kenguru.network.ApiService

/**
 * Makes the data source of one store list; each new source is posted to liveData, so its network
 * events can be followed.
 */
class RestaurantsDataSourceFactory(
    private val category: String,
    private val api: ApiService
) : DataSource.Factory<Int, Place>() {

    val liveData = MutableLiveData<RestaurantsPositionalDataSource>()

    override fun create(): DataSource<Int, Place> =
        RestaurantsPositionalDataSource(category, api).also { liveData.postValue(it) }
}
