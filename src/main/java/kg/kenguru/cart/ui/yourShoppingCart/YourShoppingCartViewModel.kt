/*
 * Backs a shopping cart screen. It loads the cart through CartRepository and publishes each price
 * field of the returned cart as its own LiveData. It unpacks the result the same way again after
 * an item is deleted, a dish count changes or pick-up is toggled. Each repository call runs in a
 * coroutine started with launch, and results move the screen through the State values LOADING,
 * DATA, EMPTY and ERROR. The order id and the latest prices are read back by confirmOrder, so they
 * hold blank fallbacks until a fetchCart succeeds.
 */
package kg.kenguru.cart.ui.yourShoppingCart

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SHOPPING_CART_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.StoreItem

import kotlinx.coroutines.launch

import org.koin.core.inject
import org.koin.core.qualifier.named
import timber.log.Timber

class YourShoppingCartViewModel(
    val resources : Resources,
    private val repo: CartRepository,
    private val accountManager: AccountManager
) : BaseViewModel() {

    /**
     * Resolved by Koin under the named qualifier, lazily on first access, and separate from the
     * mainRouter used for navigation below.
     */
    override val router: KNRouter by inject(named(CR_SHOPPING_CART_ROUTER))

    /**
     * Assigned only when fetchCart succeeds, even when that cart has no stores. The other cart
     * calls never refresh it.
     */
    private var orderId : String? = null

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * Receives failure messages from cleanCart, deleteItem, changeDishCount, pickUp and
     * getProfile. fetchCart only logs its failure instead.
     */
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error


    // data
    private val _stores = MutableLiveData<List<StoreItem>>()
    var stores : LiveData<List<StoreItem>> = _stores

    private val _deliveryPrice = MutableLiveData<String>()
    var deliveryPrice : LiveData<String> = _deliveryPrice

    private val _deliveryPickUpPrice = MutableLiveData<String>()
    var deliveryPickUpPrice : LiveData<String> = _deliveryPickUpPrice

    private val _deliveryPickUpOption = MutableLiveData<Boolean>()
    var deliveryPickUpOption : LiveData<Boolean> = _deliveryPickUpOption

    private val _discountPrice = MutableLiveData<String>()
    var discountPrice : LiveData<String> = _discountPrice

    private val _foodPrice = MutableLiveData<String>()
    var foodPrice : LiveData<String> = _foodPrice

    private val _totalPrice = MutableLiveData<String>()
    var totalPrice : LiveData<String> = _totalPrice

    private val _totalPriceWithDiscount = MutableLiveData<String>()
    var totalPriceWithDiscount :  LiveData<String> = _totalPriceWithDiscount



    /**
     * Derived from _stores, with a null list counted as size 0. Two stores give true, while one or
     * none give false.
     */
    var cartHasMoreOnePlace = Transformations.map(_stores) { list -> (list?.size ?: 0) > 1 }

    /**
     * Only ever set to true in this class, whenever a response carries no stores or the cart is
     * cleaned.
     */
    private val _isCartEmpty= MutableLiveData<Boolean>()
    var isCartEmpty :  LiveData<Boolean> = _isCartEmpty


    init {
        getProfile()
    }

    /**
     * A null stores field marks an empty cart. A non-null but empty list still counts as DATA and
     * is published as is.
     */
    fun fetchCart(pmId : String?) {
        launch {
            _state.value = State.LOADING
            val result = repo.fetchCart(pmId)
            if (result is Success) {
                orderId = result.data.data.id
                if (result.data.data.stores == null) {
                    _state.value = State.EMPTY
                    _isCartEmpty.value = true
                } else {
                    _state.value = State.DATA
                    result.data.data.apply {
                        _stores.value = this.stores
                        _deliveryPrice.value = this.deliveryPrice
                        _deliveryPickUpPrice.value = this.pick_up_price
                        _deliveryPickUpOption.value = this.pick_up_option
                        _discountPrice.value = this.discount
                        _totalPrice.value = this.totalPrice
                        _foodPrice.value = this.foodPrice
                        _totalPriceWithDiscount.value = this.totalPriceWithDiscount
                    }
                }
            } else if (result is Failure) {
                _state.value = State.ERROR
                // On failure the screen gets ERROR but no message through error, because the
                // result is only logged.
                Timber.wtf("timber: YourShoppingCartViewModel.fetchCart():" + result)
            }
        }
    }

    /**
     * A successful clean marks the cart empty but leaves the price LiveData holding their previous
     * values.
     */
    fun cleanCart() {
        launch {
            _state.value = State.LOADING
            val result = repo.cleanCart()
            if (result is Success) {
                _state.value = State.EMPTY
                _isCartEmpty.value = true
            } else if (result is Failure) {
                _state.value = State.ERROR
                _error.value = result.error
            }
        }
    }
    /**
     * Runs the same unpacking as fetchCart on the updated cart that the repository returns after
     * the delete.
     */
    fun deleteItem(
        itemId: String
    ) {
        launch {
            _state.value = State.LOADING
            val result = repo.deleteCartItem(itemId)
            if (result is Success) {
                // DATA is set before the stores check and is overwritten with EMPTY when the
                // delete left no stores.
                _state.value = State.DATA
                result.data.data.apply {
                    if (this.stores == null) {
                        _state.value = State.EMPTY
                        _isCartEmpty.value = true

                    }else {
                        _stores.value = this.stores
                        _deliveryPrice.value = this.deliveryPrice
                        _deliveryPickUpPrice.value = this.pick_up_price
                        _deliveryPickUpOption.value = this.pick_up_option
                        _discountPrice.value = this.discount
                        _totalPrice.value = this.totalPrice
                        _foodPrice.value = this.foodPrice
                        _totalPriceWithDiscount.value = this.totalPriceWithDiscount
                    }
                }
            } else if (result is Failure) {
                _state.value = State.ERROR
                _error.value = result.error
            }
        }
    }

    /**
     * Sets no LOADING state, so the current list stays visible while the request runs. A failure
     * only emits a message and leaves the state untouched.
     */
    fun changeDishCount(
        menuId: String,
        count: Int
    ) {
        launch {
            val result = repo.changeDishCount(menuId, count)
            if (result is Success) {
                result.data.data.apply {
                    if (this.stores == null) {
                        _state.value = State.EMPTY
                        _isCartEmpty.value = true

                    } else {
                        _stores.value = this.stores
                        _deliveryPrice.value = this.deliveryPrice
                        _deliveryPickUpPrice.value = this.pick_up_price
                        _deliveryPickUpOption.value = this.pick_up_option
                        _discountPrice.value = this.discount
                        _totalPrice.value = this.totalPrice
                        _foodPrice.value = this.foodPrice
                        _totalPriceWithDiscount.value = this.totalPriceWithDiscount
                    }
                }
            } else if (result is Failure) {
                _error.value = result.error
            }
        }
    }

    /**
     * The pick_up_option that is shown comes from the server response, not from the pickUp
     * argument.
     */
    fun pickUp(pickUp : Boolean) {
        launch {
            val result = repo.pickUp(pickUp)
            if(result is Success){
                result.data.data.apply {
                    if (this.stores == null) {
                        _state.value = State.EMPTY
                        _isCartEmpty.value = true

                    } else {
                        _stores.value = this.stores
                        _deliveryPrice.value = this.deliveryPrice
                        _deliveryPickUpPrice.value = this.pick_up_price
                        _deliveryPickUpOption.value = this.pick_up_option
                        _discountPrice.value = this.discount
                        _totalPrice.value = this.totalPrice
                        _foodPrice.value = this.foodPrice
                        _totalPriceWithDiscount.value = this.totalPriceWithDiscount
                    }
                }
            }else if (result is Failure){
                // As in changeDishCount, a failure keeps the current state and only reports the
                // message.
                _error.value = result.error
            }
        }
    }

    /**
     * Navigates with mainRouter and screens rather than the injected router.
     */
    fun onDishClick(placeId : String) {
        mainRouter.navigateTo(screens.place(placeId))
    }

    /**
     * Runs once from init, so the profile loads when the view model is created. On success it
     * saves the phone, email and id to AccountManager.
     */
    private fun getProfile () {
        launch {
            val result = repo.getProfile()
            if(result is Success) {
                accountManager.apply {
                    savePhone(result.data.phone)
                    saveEmail(result.data.email)
                    saveProfileID(result.data.id)
                }
            }else if (result is Failure) {
                _error.value = result.error
            }
        }
    }

    /**
     * Passes com first, then the current LiveData values. Any value still null becomes an empty
     * string, or false for the pick-up option, so calling this before a successful fetchCart
     * forwards blanks and an empty order id.
     */
    fun confirmOrder(com : String){
        mainRouter.navigateTo(screens.confirmOrder(
            com,
            deliveryPrice.value  ?: "",
            discountPrice.value ?: "",
            foodPrice.value ?: "",
            totalPrice.value ?: "",
            totalPriceWithDiscount.value ?: "",
            orderId ?: "",
            _deliveryPickUpOption.value ?: false,
            _deliveryPickUpPrice.value ?: ""
        ))
    }

}
