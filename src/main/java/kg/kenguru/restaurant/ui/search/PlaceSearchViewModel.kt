/*
 * Loads one place's menu when created and turns it into flat adapter lists, each section header
 * followed by that section's dishes. fetchItems wraps the load in show and hide progress events,
 * caches the raw sections in dishArray and publishes the full list to items. filterItems reads
 * only that cache and publishes its matches to updateItems, so filtering before a successful load
 * gives an empty list. The last two methods hand a result or the cart screen to the inherited
 * mainRouter.
 */
package kg.kenguru.restaurant.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseCoreViewModel
import kg.kenguru.core.ROUTER_RESULT_SEARCH_IN_PLACE_CODE
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Dish
import kg.kenguru.model.Header
import kg.kenguru.model.Menu
import kg.kenguru.model.MenuAdapterItem
import kg.kenguru.restaurant.repository.PlaceRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class PlaceSearchViewModel(
    private val placeId: String,
    private val repo: PlaceRepository
) : BaseCoreViewModel() {

    enum class MenuItems { SHOW_PROGRESSBAR, HIDE_PROGRESSBAR }

    /**
     * Holds the sections from the last successful load, replaced whole each time; filterItems
     * reads only this.
     */
    private val dishArray = arrayListOf<Menu>()
    private var fetchItemsJob: Job? = null

    private var _items = MutableLiveData<List<MenuAdapterItem>>()
    var items: MutableLiveData<List<MenuAdapterItem>> = _items

    private var _updateItems = MutableLiveData<List<MenuAdapterItem>>()
    var updateItems: MutableLiveData<List<MenuAdapterItem>> = _updateItems

    private val _events = SingleLiveEvent<MenuItems>()
    val events: LiveData<MenuItems> = _events

    private val _totalPrice = MutableLiveData<String>()
    val totalPrice: LiveData<String> = _totalPrice

    private val _isItemsInCart = SingleLiveEvent<Boolean>()
    val isItemsInCart: LiveData<Boolean> = _isItemsInCart

    init {
        fetchItems()
    }

    fun fetchItems() {
        // A call made while a load is still running is ignored, so loads never overlap; once it
        // ends, a new call fetches again.
        if (fetchItemsJob?.isActive == true) return
        fetchItemsJob = launch {
            _events.value = MenuItems.SHOW_PROGRESSBAR
            val fetchedItems = repo.fetchMenu(placeId)
            val adapterItems = mutableListOf<MenuAdapterItem>()
            when (fetchedItems) {
                is Success -> {
                    dishArray.clear()
                    dishArray.addAll(fetchedItems.data)
                    fetchedItems.data.forEach {
                        // Sections without dishes are skipped, so no header appears with nothing
                        // under it.
                        if (it.menu.isNotEmpty()) {
                            adapterItems.add(Header(it.title))
                            it.menu.forEach { item ->
                                adapterItems.add(item)
                            }
                        }
                    }
                    _items.value = adapterItems
                }
                is Failure -> {
                    // On failure the error is only logged, and the cache and items keep their
                    // previous values.
                    Timber.wtf("timber: PlaceSearchViewModel.fetchItems():$fetchedItems")
                }
            }
            // Runs after either branch, so the progress bar is hidden after a failure too.
            _events.value = MenuItems.HIDE_PROGRESSBAR
        }
    }

    fun filterItems(query: String) {
        val adapterItems = mutableListOf<MenuAdapterItem>()
        dishArray.forEach {
            if (it.menu.isNotEmpty()) {
                val searchedItems = mutableListOf<Dish>()
                // Matches a substring with case ignored by upper-casing both sides; for example,
                // the query "sou" matches "Soup", and an empty query matches every dish.
                it.menu
                    .filter { dish ->
                        dish.name.toUpperCase().contains(query.toUpperCase())
                    }
                    .forEach { dish ->
                        searchedItems.add(dish)
                    }
                // A section's header is added only when at least one of its dishes matched.
                if (searchedItems.isNotEmpty()) {
                    adapterItems.add(Header(it.title))
                    adapterItems.addAll(searchedItems)
                }
            }
        }
        // Results go to updateItems rather than items, so the full list from the last load stays
        // published.
        _updateItems.value = adapterItems
    }

    fun exitWithResult(id: String) {
        // Returns the chosen id to the previous screen under the search-in-place result code.
        mainRouter.exitWithResult(ROUTER_RESULT_SEARCH_IN_PLACE_CODE, id)
    }

    fun onCartClick() {
        mainRouter.navigateTo(screens.mainShoppingCartFlow(true))
    }
}
