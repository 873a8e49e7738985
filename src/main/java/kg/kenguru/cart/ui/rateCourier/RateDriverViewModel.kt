/*
 * Stores a driver rating for one order and action type through the cart repository. Progress is
 * reported as LOADING, then DATA or ERROR state. A failure's message is also emitted as a one-shot
 * error event.
 */
package kg.kenguru.cart.ui.rateCourier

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

class RateDriverViewModel(
    val resources: Resources,
    private val repo: CartRepository,
    private val orderId: String,
    private val actionType: String
): BaseViewModel() {

    private var job: Job? = null

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error


    fun storeRate(rate: Int, comments: String){
        // Taps made while a request is still running are ignored, so only one rating is sent at a
        // time. Once the job finishes, a later call launches again.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            when (
                val result = repo.storeRate(orderId, actionType, rate, comments)
                ) {
                is Success -> _state.value = State.DATA
                is Failure -> {
                    // ERROR is set before the message is published, and the fragment only
                    // dismisses the dialog for it.
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }
}
