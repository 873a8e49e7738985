/*
 * Sends one rating for an order through the cart repository and reports progress as State values,
 * with a separate error message. orderId and actionType are fixed at construction, and each
 * storeRate call supplies the rating and the text.
 */
package kg.kenguru.cart.ui.ratePlace

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RateStoreViewModel(
    val resources: Resources,
    private val repo: CartRepository,
    private val orderId: String,
    private val actionType: String
) : BaseViewModel() {

    private var job: Job? = null

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * Failure text is published here, apart from the state, and the fragment shows it as a toast.
     */
    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    fun storeRate(rate: Int, comments: String) {
        // Returns early while an earlier submit is still running, so repeated taps send only one
        // request.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            // LOADING is set first. A Success result then sets DATA, and a Failure sets ERROR
            // before publishing its message.
            when(val result = repo.storeRate(orderId, actionType, rate, comments) ) {
                is Success -> {
                    _state.value = State.DATA
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }
}
