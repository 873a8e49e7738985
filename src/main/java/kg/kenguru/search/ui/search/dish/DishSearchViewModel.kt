/*
 * Backs a dish search screen: it asks the repository for dishes and publishes results, errors,
 * loading state, cart totals and cart navigation through LiveData. Construction starts a load with
 * an empty query into dishItems, and later searches publish into updateDishItems instead. Both
 * paths share the same limit, offset and state stream. Adding a dish updates the shown total and
 * raises a cart event.
 */
package kg.kenguru.search.ui.search.dish

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.SearchDishItem
import kg.kenguru.search.repository.SearchRepository
import kotlinx.coroutines.launch
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class DishSearchViewModel(private val repo: SearchRepository) : BaseViewModel() {

    /**
     * Offset and limit are passed unchanged to every repository search call.
     */
    private var offset: Int = 0
    private val limit = 20

    private var _updateDishItems = MutableLiveData<List<Any>>()
    var updateDishItems: LiveData<List<Any>> = _updateDishItems

    private var _dishItems = MutableLiveData<List<Any>>()
    var dishItems: LiveData<List<Any>> = _dishItems

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    private var _totalPrice = MutableLiveData<String?>()
    var totalPrice: LiveData<String?> = _totalPrice

    private val _isItemsInCart = SingleLiveEvent<Boolean>()
    val isItemsInCart: LiveData<Boolean> = _isItemsInCart

    private val _navigateToCart = SingleLiveEvent<Boolean>()
    val navigateToCart: LiveData<Boolean> = _navigateToCart

    private val qualifier: Qualifier = named(CR_MAIN_ROUTER)
    private val rootScope: Scope = getKoin().rootScope

    /**
     * Resolved from the Koin root scope under the CR_MAIN_ROUTER qualifier on first access, not at
     * construction.
     */
    val tabsRouter: KNRouter by lazy {
        rootScope.get<KNRouter>(clazz = KNRouter::class,
            qualifier = qualifier, parameters = null)
    }

    init {
        loadAllDishes("")
    }

    fun loadAllDishes(query: String) {
        launch {
            _state.value = State.LOADING
            when (val result = repo.searchDishes(query, limit, offset)) {
                is Success -> {
                    _dishItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun search(query: String) {
        launch {
            // LOADING shows only when the last update list was empty. Before any search the value
            // is null, and null == 0 is false, so the first search shows no loading state.
            if (_updateDishItems.value?.size == 0)
                _state.value = State.LOADING
            when (val result = repo.searchDishes(query, limit, offset)) {
                is Success -> {
                    _updateDishItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun onCartClick() {
        _navigateToCart.value = true
        mainRouter.navigateTo(screens.mainShoppingCartFlow(true))
    }

    fun addDish(item: SearchDishItem, count: Int) {
        launch {
            when (val result = repo.addDish(
                    menuId = item.id,
                    count = count)) {
                is Success -> {
                    // Prefers the discounted total and falls back to the plain total when it is
                    // null. Both may be null.
                    _totalPrice.value = result.data.data?.totalPriceWithDiscount?:
                            result.data.data?.totalPrice

                    _isItemsInCart.value = true
                }
                is Failure -> {
                }
            }
        }
    }
}
