/*
 * Loads the payment methods once when created and exposes the outcome as LiveData: a loading, data
 * or error state, a one-shot error message and a one-shot list of methods. Navigation to the saved
 * card screen goes through mainRouter and screens.
 */
package kg.kenguru.payment_methods.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.PaymentObject
import kg.kenguru.payment_methods.repository.PaymentRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaymentMethodsViewModel(
    private val repo: PaymentRepository
) : BaseViewModel() {

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    private val _paymentMethod = SingleLiveEvent<List<PaymentObject>>()
    val paymentMethod: LiveData<List<PaymentObject>> = _paymentMethod

    private var job: Job? = null

    init {
        getPaymentsMethod()
    }

    private fun getPaymentsMethod() {
        // Skips the request while a previous one is still running, so repeated calls do not start
        // parallel loads.
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            val result = repo.getPaymentsMethod()
            when (result) {
                is Success -> {
                    _state.value = State.DATA
                    // A null data field becomes an empty list, so observers always receive a
                    // non-null list.
                    _paymentMethod.value = result.data.data.orEmpty()
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }

    fun routeToSavedCardFragment() {
        mainRouter.navigateTo(screens.payboxSaveCard())
    }
}
