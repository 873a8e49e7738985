/*
 * Loads a place's details, delivery rule, discounts and menu in a fixed chain, and exposes the
 * results to the UI as LiveData. Construction starts the chain with fetchStoreInfo, then
 * fetchItems, fetchDiscount and finally fetchMenu. Each step is launched at the end of the
 * previous coroutine whether or not its request succeeded, and each skips a start while its own
 * job is still active. fetchMenu reads the place, delivery rule and discounts stored by the
 * earlier steps and flattens everything into one adapter list. Category picks and search results
 * become scroll positions in that list, while addDish updates the cart total.
 */
package kg.kenguru.restaurant.ui.core

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseCoreViewModel
import kg.kenguru.core.ROUTER_RESULT_SEARCH_IN_PLACE_CODE
import kg.kenguru.core.R
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.CategoryItem
import kg.kenguru.model.Discount
import kg.kenguru.model.DiscountItem
import kg.kenguru.model.Dish
import kg.kenguru.model.Header
import kg.kenguru.model.MenuAdapterItem
import kg.kenguru.model.MenuCategory
import kg.kenguru.model.Place
import kg.kenguru.model.PlaceInfo
import kg.kenguru.restaurant.repository.PlaceRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class PlaceViewModel(
    var placeId: String,
    private val resources: Resources,
    val repo: PlaceRepository
) : BaseCoreViewModel() {

    /**
     * Flat adapter list built by fetchMenu; filterMenu and scrollToDish search it to find
     * positions.
     */
    private var _items = MutableLiveData<List<MenuAdapterItem>>()
    var items = _items

    fun updateAdapter(list: List<MenuAdapterItem>) {
        _items.postValue(list)
    }

    /**
     * Adapter index for the view to scroll to; it can be -1 when nothing matches, or null when
     * filterMenu runs before any list exists.
     */
    private var _scrollToPosition = MutableLiveData<Int>()
    var scrollToPosition = _scrollToPosition

    /**
     * The same list instance is handed to CategoryItem and to the category dialog, so it is
     * cleared and refilled in place on each successful menu load.
     */
    private val _categories = mutableListOf<MenuCategory>()
    private val _showCategories = MutableLiveData<List<MenuCategory>>()
    val showCategories: LiveData<List<MenuCategory>> = _showCategories
    private val _events = SingleLiveEvent<MenuItems>()
    val events: LiveData<MenuItems> = _events
    private val _isItemsInCart = SingleLiveEvent<Boolean>()
    val isItemsInCart: LiveData<Boolean> = _isItemsInCart
    private val _deliveryRule = MutableLiveData<String>()
    private val _discount = MutableLiveData<List<Discount>>()


    enum class MenuItems {
        SHOW_PROGRESSBAR,
        HIDE_PROGRESSBAR
    }

    /**
     * The search screen returns a dish id as its result, which is cast to String and scrolled to.
     */
    private fun setCallBack() {
        mainRouter.setResultListener(ROUTER_RESULT_SEARCH_IN_PLACE_CODE) {
            scrollToDish(it as String)
        }
    }
    private var storeJob: Job? = null

    fun fetchStoreInfo() {
        // Ignores repeated calls while a load is still running, so the chain is not started twice.
        if (storeJob?.isActive == true) return
        storeJob = launch {
            _state.value = State.LOADING
            when (val result = repo.fetchStoreByID(placeId)) {
                is Success -> {
                    _state.value = State.DATA
                    val storeInfo = result.data
                    place = storeInfo
                    _placeImg.value = storeInfo.imageUrl
                    _placeName.value = storeInfo.name
                    _activation.value = storeInfo.active
                    _closedMessage.value = storeInfo.closed_message
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
            // Runs after both outcomes, so the chain continues even when the store request fails;
            // on a first failed load place is still null and fetchMenu adds no PlaceInfo row.
            fetchItems()
        }
    }

    private var place: Place? = null
    private var fetchMenuJob: Job? = null
    private fun fetchMenu() {
        if (fetchMenuJob?.isActive == true) return
        fetchMenuJob = launch {
            _events.value = MenuItems.SHOW_PROGRESSBAR

            val result = repo.fetchMenu(placeId)
            val list = mutableListOf<MenuAdapterItem>()
            // Leading rows are the place info with the delivery rule, then a discount row only
            // when discounts are non-empty; both are skipped while place is null.
            place?.let { storeInfo ->
                list.add(PlaceInfo(storeInfo, _deliveryRule.value))
                val discount = _discount.value
                if (discount?.isNotEmpty() == true) {
                    list.add(DiscountItem(discount))
                }
            }

            when (result) {
                is Success -> {
                    _categories.clear()
                    // Only the first category starts selected, and its count is the number of
                    // dishes turned into a string.
                    result.data.forEachIndexed { index, menu ->
                        _categories.add(
                            MenuCategory(
                                menu.title,
                                menu.sortedBy,
                                menu.menu.size.toString(),
                                index == 0 // first category is selected by default
                            )
                        )
                    }

                    list.add(CategoryItem(_categories))

                    // For category A with two dishes and B with one, the rows after CategoryItem
                    // are Header A, dish, dish, Header B, dish; each header index is where
                    // filterMenu scrolls.
                    result.data.forEach { menu ->
                        list.add(Header(menu.title))
                        menu.menu.forEach { dish ->
                            list.add(dish)
                        }
                    }
                    _items.value = list
                    _showCategories.value = _categories
                }
                is Failure -> {
                    Timber.wtf("timber: PlaceViewModel.fetchMenu():" + result)
                }
            }
            // Also hidden after a failed menu request, so the progress bar does not stay on.
            _events.value = MenuItems.HIDE_PROGRESSBAR
        }
    }


    fun filterMenu(item: MenuCategory) {
        // Headers are matched by title, so the category name must equal the menu title.
        val index = items.value?.indexOfFirst {
            it is Header && it.title == item.name
        }
        scrollToPosition.value = index
    }

    private fun scrollToDish(id: String) {
        // Falls back to 0 only when there is no list yet; an unknown id gives -1.
        val index = items.value?.indexOfFirst {
            it is Dish && it.id == id
        } ?: 0
        scrollToPosition.value = index
    }

    private var fetchItemsJob: Job? = null
    fun addDish(item: Dish, count: Int) {
        launch {
            when (val result = repo.addDish(item.id, count)) {
                is Success -> {
                    val order = result.data.data
                    // Prefers the discounted total and falls back to the plain total when the
                    // discounted one is null.
                    _totalPrice.value = order?.totalPriceWithDiscount ?: order?.totalPrice
                    _isItemsInCart.value = true
                }
                is Failure -> {
                    _error.value = resources.getString(R.string.unknown_error)
                }
            }
        }
    }

    fun categoryDialogInit() {
        _showCategories.value = _categories
    }

    fun onCartClick() {
        mainRouter.navigateTo(screens.mainShoppingCartFlow(true))
    }


    private val _totalPrice = MutableLiveData<String>()

    val totalPrice: LiveData<String> = _totalPrice

    private var _placeName = MutableLiveData<String>()

    var placeName = _placeName

    private var _placeImg = MutableLiveData<String>()

    var placeImg = _placeImg

    private var _activation = MutableLiveData<Boolean>()
    var activation = _activation

    private var _closedMessage = MutableLiveData<String>()
    var closedMessage = _closedMessage

    private var fetchDiscountJob: Job? = null

    /**
     * Kept below the LiveData declarations above, because Kotlin runs initializers in textual
     * order and the fetch chain writes to those fields.
     */
    init {
        fetchStoreInfo()
        setCallBack()
    }

    fun onSearchClick() {
        mainRouter.navigateTo(screens.placeSearch(placeId))
    }


    private fun fetchItems() {
        if (fetchItemsJob?.isActive == true) return
        fetchItemsJob = launch {
            when (val result = repo.fetchRule(placeId)) {
                is Success -> {
                    // With two or more rules the text becomes a range from the first to the last
                    // price: prices 100 and 300 give " Доставка 100 - 300 " once padded below, and
                    // no rules give " Доставка 0 ".
                    var rule = "Доставка ${result.data.firstOrNull()?.price ?: "0"}"
                    if (result.data.size > 1) {
                        rule += " - ${result.data.lastOrNull()?.price}"
                    }
                    _deliveryRule.value = " $rule "

                }
                is Failure -> {
                    Timber.wtf("timber: PlaceSearchViewModel.fetchItems():" + result)
                }
            }
            fetchDiscount()
        }
    }


    private fun fetchDiscount() {
        if (fetchDiscountJob?.isActive == true) return
        fetchDiscountJob = launch {
            when (val result = repo.fetchDiscounts(placeId)) {
                is Success -> {
                    // Read by fetchMenu when it builds the discount row.
                    _discount.postValue(result.data)
                }
                is Failure -> {
                    Timber.wtf("timber: PlaceSearchViewModel.fetchItems():" + result)
                }
            }
            // The menu loads last, even after a failed discount request, so its leading rows can
            // use the data gathered before it.
            fetchMenu()
        }
    }
}
