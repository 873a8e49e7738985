/*
 * Loads places for one category in pages and reports a loading, data, error or empty state. A data
 * source factory supplies pages to a LivePagedListBuilder. Network events from the newest data
 * source are mapped into the state LiveData, and a boundary callback marks the empty case. Both
 * the paged list and the state are read by the fragment.
 */
package kg.kenguru.restaurant.ui.restaurants

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SEARCH_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.Place
import kg.kenguru.network.ApiService
import kg.kenguru.restaurant.repository.RestaurantsDataSourceFactory
import kg.kenguru.restaurant.repository.RestaurantsPositionalDataSource
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.named

class PlacesViewModel(
    category: String
) : BaseViewModel(), KoinComponent {

    private val rootScope = getKoin().rootScope
    private val qualifier = named(CR_SEARCH_ROUTER)
    /**
     * Resolved on first use from the root Koin scope under the search router qualifier.
     */
    override val router by lazy { rootScope.get<KNRouter>(qualifier, null) }

    private val dataSourceFactory = RestaurantsDataSourceFactory(
        category,
        get<ApiService>()
    )

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String>
        get() = _error

    private val _state: MutableLiveData<RestaurantState> = MutableLiveData()
    val state: LiveData<RestaurantState>
        get() = _state

    /**
     * Maps each network event of the current data source one to one onto a screen state.
     */
    private val networkObserver = Observer<RestaurantsPositionalDataSource.NetworkEvent> {
        when (it) {
            RestaurantsPositionalDataSource.NetworkEvent.LOADING -> {
                _state.value = RestaurantState.LOADING
            }
            RestaurantsPositionalDataSource.NetworkEvent.FAIL -> {
                _state.value = RestaurantState.ERROR
            }
            RestaurantsPositionalDataSource.NetworkEvent.SUCCESS -> {
                _state.value = RestaurantState.DATA
            }
        }
    }

    init {
        // switchMap follows the networkEvent of whichever data source the factory last published.
        // It is observed without a lifecycle owner, so the events arrive without any screen
        // attached.
        Transformations.switchMap(dataSourceFactory.liveData) {
            it.networkEvent
        }.observeForever(networkObserver)
    }

    /**
     * Pages hold 10 items and have no placeholders. When the first load returns nothing, the
     * boundary callback sets EMPTY.
     */
    val list: LiveData<PagedList<Place>> = LivePagedListBuilder(
        dataSourceFactory,
        PagedList.Config.Builder().setEnablePlaceholders(false).setPageSize(10).build()
    ).setBoundaryCallback(object : PagedList.BoundaryCallback<Place>() {
        override fun onZeroItemsLoaded() {
            _state.value = RestaurantState.EMPTY
            super.onZeroItemsLoaded()
        }
    }).build()

    fun selectPlace(placeId: String) {
        // Uses the main router even when this list runs under the search router.
        mainRouter.navigateTo(screens.place(placeId))
    }

    enum class RestaurantState {
        LOADING,
        DATA,
        ERROR,
        EMPTY
    }

}
