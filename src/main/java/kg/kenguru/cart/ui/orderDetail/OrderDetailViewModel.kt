/*
 * Drives the order detail screen: each action either calls the cart repository in a coroutine or
 * navigates directly. Delete and repeat move state through LOADING to DATA or ERROR, and failure
 * texts go to a one-shot error stream. Both of those leave the screen on success, while favorite
 * changes report only failures.
 */
package kg.kenguru.cart.ui.orderDetail

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.cart.R
import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.ROUTER_RESULT_SHOPING_HISTORY
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Cart
import kg.kenguru.model.Notification
import kotlinx.coroutines.launch

class OrderDetailViewModel(private val resources: Resources, private val repo: CartRepository) :
    BaseViewModel() {
    /**
     * Written with setValue, so every coroutine that writes here must run on the main thread.
     */
    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    fun deleteOrder(orderId: String) {
        launch {
            _state.value = State.LOADING

            when (val resp = repo.deleteOrderFromHistory(orderId)) {
                is Success -> {
                    // The success confirmation goes through the same error stream as failure
                    // messages, and is set before leaving the screen.
                    _error.value = resources.getString(R.string.order_was_successfully_deleted)
                    _state.value = State.DATA
                    exit()
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = resp.error
                }
            }
        }
    }

    fun clickRepeatOrder(orderId: String) {
        launch {
            _state.value = State.LOADING

            when (val resp = repo.repeatOrder(orderId)) {
                is Success -> {
                    _state.value = State.DATA
                    // Unlike deleteOrder, this leaves by returning true under the shopping-history
                    // result key.
                    router.exitWithResult(ROUTER_RESULT_SHOPING_HISTORY, true)
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = resp.error
                }
            }
        }
    }

    /**
     * Runs without a coroutine. The rating screen is opened with a Notification that carries the
     * order id and the rate-place type, not with the Cart.
     */
    fun rateOrder(order: Cart) {
        appRouter.navigateTo(
            screens.ratePlace(
                Notification(
                    order.id,
                    Notification.TYPE_RATE_PLACE,
                    ""
                )
            )
        )
    }

    fun saveFavorite(placeId: String) {
        launch {
            // Neither favorite call touches state, so the screen never enters loading. Success is
            // silent, and only a failure text is emitted.
            when (val resp = repo.saveFavoritePlace(placeId)) {
                is Success -> {
                }
                is Failure -> {
                    _error.value = resp.error
                }
            }
        }
    }

    fun deleteFavorite(placeId: String) {
        launch {
            when (val resp = repo.deleteFavoritePlace(placeId)) {
                is Success -> {
                }
                is Failure -> {
                    _error.value = resp.error
                }
            }
        }
    }
}
