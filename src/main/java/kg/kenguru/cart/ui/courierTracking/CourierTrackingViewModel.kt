/*
 * Loads courier tracking for an order through the cart repository inside a coroutine and publishes
 * it as observable state, with failure messages sent through a separate error event; it can also
 * route to an order's detail screen.
 */
package kg.kenguru.cart.ui.courierTracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Cart
import kg.kenguru.model.Tracking

import kotlinx.coroutines.launch

class CourierTrackingViewModel(private val repo: CartRepository) : BaseViewModel() {

    private val _state = MutableLiveData<Tracking>()
    val state: LiveData<Tracking> = _state

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    /**
     * A result that is neither Success nor Failure changes neither state nor error.
     */
    fun getTracking(orderId: String) {
        launch {
            val result = repo.getTracker(orderId)
            if (result is Success) {
                // The success payload wraps the Tracking in its own data field.
                _state.value = result.data.data
            } else if (result is Failure) {
                _error.value = result.error
            }
        }
    }

    fun goToOrder(item: Cart) {
        appRouter.navigateTo(screens.orderDetail(item))
    }

}
