/*
 * Backs the order confirmation screen: each action launches a coroutine that calls CartRepository,
 * moves the shared State LiveData through LOADING to DATA, EMPTY or ERROR, and routes failure
 * messages into a one-shot error event. The delivery address, entrance, floor and flat fields are
 * filled either by the map screen's router result or by getLastLocation, and both also store the
 * Location that sendLocation later uploads. Order checking and confirmation read the response's
 * error body to decide between navigating onward and showing a message, while payment screens are
 * opened through mainRouter and the map through appRouter.
 */
package kg.kenguru.cart.ui.orderConfirm

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.cart.ui.yourShoppingCart.State
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.ROUTER_RESULT_MAP_CODE
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Cart
import kg.kenguru.model.Location
import kg.kenguru.model.PaymentObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class OrderConfirmationViewModel(
    val resources: Resources,
    private val repo: CartRepository
) : BaseViewModel() {

    /**
     * Set only by the map result listener or getLastLocation; until one of them runs, sendLocation
     * has nothing to send.
     */
    private var location: Location? = null
    private val _state = MutableLiveData<State>()
    val state: LiveData<State> get() = _state
    /**
     * Held only for getPaymentsMethod, so repeated taps while a load is running do not start a
     * second request.
     */
    private var job: Job? = null

    /**
     * A SingleLiveEvent, so an error message is meant to reach observers once instead of being
     * replayed when the screen resubscribes.
     */
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> get() = _error

    /**
     * Starts with a placeholder label, which stays until a location with a non-empty address
     * arrives.
     */
    private val _deliveryAddress = MutableLiveData<String>("Текущая локация")
    val deliveryAddress: LiveData<String> get() = _deliveryAddress

    private val _floor = MutableLiveData<String>()
    val floor: LiveData<String> get() = _floor

    private val _flat = MutableLiveData<String>()
    val flat: LiveData<String> get() = _flat

    private val _entrance = MutableLiveData<String>()
    val entrance: LiveData<String> get() = _entrance

    private val _isCartEmpty = MutableLiveData<Boolean>()
    val isCartEmpty: LiveData<Boolean> get() = _isCartEmpty

    private val _paymentMethod = SingleLiveEvent<List<PaymentObject>>()
    val paymentMethod: LiveData<List<PaymentObject>> get() = _paymentMethod

    /**
     * Posted by fetchCart as a one-shot event like the payment methods list.
     */
    private val _cart = SingleLiveEvent<Cart>()
    val cart: LiveData<Cart> get() = _cart

    init {
        // Registered once per view model, so every map result delivered under this code updates
        // the address fields and replaces the stored location.
        appRouter.setResultListener(ROUTER_RESULT_MAP_CODE){
            val l = it as Location
            // An empty address keeps the previous text, but the description is still parsed and
            // the location is still replaced.
            if (l.address.isNotEmpty())
            _deliveryAddress.value = l.address
            val description = l.description
            // Description is stored as "<label> entrance <label> floor <label> flat"
            if (!description.isNullOrEmpty()){
                val parts = description.split(" ")
                // Only an exact six-word description is split, e.g. "a 2 b 5 c 12" gives entrance
                // 2, floor 5, flat 12; a value containing a space changes the count and leaves all
                // three fields as they were.
                if (parts.size == 6){

                    _entrance.value = parts[1]
                    _floor.value = parts[3]
                    _flat.value = parts[5]
                }
            }
            location = l
        }
    }

    fun clickPaymentMethods(){
        mainRouter.navigateTo(screens.paymentMethods())
    }

    fun cleanCart() {
        launch {
            _state.value = State.LOADING
            when (val request = repo.cleanCart()) {
                is Success -> {
                    // Both the state and the empty flag are set, so observers of either one react
                    // to the cleared cart.
                    _state.value = State.EMPTY
                    _isCartEmpty.value = true
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = request.error
                }
            }
        }
    }

    fun onMapClick(){
        appRouter.navigateTo(screens.feedMap())
    }

    fun setFloor(text: String) {
        // postValue updates the field asynchronously, so reading floor right after this call can
        // still return the old text.
        _floor.postValue(text)
    }

    fun setFlat(text: String) {
        _flat.postValue(text)
    }

    fun setEntrance(text: String) {
        _entrance.postValue(text)
    }

    fun getPaymentsMethod() {
        // Returns silently while a previous request is active; once it completes, the next call
        // loads again.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            when (val request = repo.getPaymentsMethod()) {
                is Success -> {
                    _state.value = State.DATA
                    // A missing list in the response is published as an empty list, so observers
                    // never receive null here.
                    _paymentMethod.value = request.data.data ?: emptyList()
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = request.error
                }
            }
        }
    }

    fun fetchCart(pmId: String?) {
        launch {
            _state.value = State.LOADING
            when (val request = repo.fetchCart(pmId)) {
                is Success -> {
                    _state.value = State.DATA
                    // Unlike the other setters in this coroutine, this one uses postValue, so the
                    // cart arrives after the DATA state has already been set.
                    _cart.postValue(request.data.data)
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = request.error
                }
            }
        }
    }


    fun confirmOrder(storeComment: String, driverComment: String) {
        launch {
            _state.value = State.LOADING
            when (val request = repo.confirmOrder(storeComment, driverComment)) {
                is Success -> {
                    // A Success result can still carry a server error, so the presence of an error
                    // body is checked first.
                    if (request.data.errorBody() == null) {
                        _state.value = State.EMPTY
                        mainRouter.navigateTo(screens.orderProcessed())
                    } else {
                        val errorBody = JSONObject(
                            request.data.errorBody()?.string() ?: ""
                        )
                        // optString yields an empty string when error_info has no message, so the
                        // fallback text is used only when error_info itself is absent.
                        val errorInfo = errorBody.optJSONObject("error_info")
                        _error.value = errorInfo?.optString("message") ?: "Неизвестная ошибка"
                        // State returns to DATA rather than ERROR, which keeps the form usable so
                        // the order can be resubmitted.
                        _state.value = State.DATA
                    }
                }
                is Failure -> {
                    _error.value = request.error
                    _state.value = State.ERROR
                }
            }
        }

    }

    fun sendLocation(desc: String) {
        launch {
            // The description is written into the stored location in place, so later calls see the
            // new text even if the upload fails.
            location?.description   = desc
            // With no stored location the coroutine does nothing, and neither state nor error
            // changes.
            location?.let {
                when (val request = repo.setLocation(it)) {
                    is Success -> {
                        _state.value = State.DATA
                    }
                    is Failure -> {
                        _error.value = request.error
                    }
                }
            }

        }
    }

    fun getLastLocation() {
        launch {
            when (val request = repo.getLastLocation()) {
                is Success -> {
                    request.data?.let { l ->
                        _deliveryAddress.value = l.address ?: ""
                        // A new Location is built from the response fields, so later edits in
                        // sendLocation do not touch the repository's object.
                        location = Location(l.lat, l.lng, l.address,
                            description = l.description,
                            distance = l.distance)
                        val description = l.description
                        // Uses the same six-word split as the map result listener, so both sources
                        // fill entrance, floor and flat identically.
                        if (!description.isNullOrEmpty()){
                            val parts = description.split(" ")
                            if (parts.size == 6){
                                _entrance.value = parts[1]
                                _floor.value = parts[3]
                                _flat.value = parts[5]

                            }
                        }
                    }
                }
                is Failure -> {
                    _error.value = request.error
                }
            }
        }
    }

    fun checkOrder(
        storeComment: String,
        driverComment: String,
        paymentTitle: String,
        sum: String,
        savedCard: String
    ){
        // Cleared synchronously before the coroutine starts, so observers see false even if the
        // request later fails.
        _isCartEmpty.value = false
        launch {
           // Any title other than the two wallet names, including a saved card title, maps to
           // "cart".
           val  payment = when(paymentTitle){
                "ЭЛСОМ" -> "elsom"
                "MBank" -> "mbank"
                else -> "cart"
            }
            _state.value = State.LOADING
            when (val request = repo.checkOrder(storeComment, driverComment)) {
                is Success -> {
                    val data = request.data
                    val orderId = data.body()
                        ?.get("data")
                        ?.toString()
                    // Navigation to the payment screen happens only when the body has a data
                    // field; with neither a body nor an error body, the state stays LOADING.
                    orderId?.let {
                        mainRouter.navigateTo(screens.paybox(payment, sum,it, false, savedCard))
                        _state.value = State.DATA
                    }
                    // Checked separately after the body, so a response with an error body shows
                    // its message and sets DATA even though no order id was found.
                    if (data.errorBody() != null) {
                        val errorBody = JSONObject(
                            data.errorBody()?.string() ?: ""
                        )
                        val errorInfo = errorBody.optJSONObject("error_info")
                        _error.value = errorInfo?.optString("message") ?: "Неизвестная ошибка"
                        _state.value = State.DATA
                    }
                }
                is Failure -> {
                    _error.value = request.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun confirmOrderMobileWallet(
        com: String,
        pm: PaymentObject,
        deliveryPrice: String,
        discountPrice: String,
        foodPrice: String,
        totalPrice: String,
        totalPriceWithDiscount: String,
        orderId: String,
        driverComment: String,
    ) {
        // Uses replaceScreen instead of navigateTo, and passes the payment object's title,
        // subtitle and id as separate arguments along with the price strings.
        mainRouter.replaceScreen(
            screens.mobileWallet(
                com,
                deliveryPrice,
                discountPrice,
                foodPrice,
                totalPrice,
                totalPriceWithDiscount,
                pm.title,
                pm.subtitle,
                pm.id,
                orderId,
                driverComment
            )
        )
    }
}
