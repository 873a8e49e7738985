/*
 * Searches dishes for a text and adds dishes to the cart through FavoritesRepository, publishing
 * each result as LiveData for the fragment. Each call runs in a coroutine. The search moves state
 * to LOADING, then to DATA or ERROR once the repository answers.
 */
package kg.kenguru.favorites.ui.dishSearch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.favorites.repository.FavoritesRepository
import kg.kenguru.model.SearchDishItem

import kotlinx.coroutines.launch

class FavoriteDishSearchViewModel(
    private val repo: FavoritesRepository,
    private val searchText: String
) : BaseViewModel() {
    /**
     * Page size and start index passed to searchDishes; with offset 0 the call asks for the first
     * 20 dishes.
     */
    private val limit: Int = 20
    private var offset = 0
    private var _dishItems = MutableLiveData<List<Any>>()
    var dishItems: LiveData<List<Any>> = _dishItems
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error
    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state
    private var _totalPrice = MutableLiveData<String>()
    var totalPrice: LiveData<String> = _totalPrice

    private val _isItemsInCart = SingleLiveEvent<Boolean>()
    val isItemsInCart: LiveData<Boolean> = _isItemsInCart

    /**
     * Loading starts when Koin constructs the view model, so the fragment only has to observe.
     */
    init {
        loadAllDishes(searchText)
    }

    fun loadAllDishes(query: String) {
        launch {
            _state.value = State.LOADING
            val response = repo.searchDishes(query, limit, offset)
            when (response) {
                is Success -> {
                    _dishItems.value = response.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = response.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun onCartClick() {
        mainRouter.navigateTo(screens.mainShoppingCartFlow(true))
    }

    fun addDish(item: SearchDishItem, count: Int) {
        launch {
            val response = repo.addDish(item.id, count)
            when (response) {
                is Success -> {
                    // Prefers the discounted total and falls back to the plain total when the
                    // discounted one is null.
                    _totalPrice.value = response.data.data?.totalPriceWithDiscount
                        ?: response.data.data?.totalPrice
                    // Tells the fragment to show the cart panel.
                    _isItemsInCart.value = true
                }
                is Failure -> {
                }
            }
        }

    }
}
