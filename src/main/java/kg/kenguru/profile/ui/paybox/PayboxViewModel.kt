package kg.kenguru.profile.ui.paybox

import android.content.res.Resources
import androidx.lifecycle.LiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.profile.R
import kg.kenguru.profile.repository.ProfileRepository
import kotlinx.coroutines.launch
import paybox.PayboxGateway

/**
 * Pays through the gateway and reports the outcome to the backend: a paid order goes on to the
 * processed screen, an unpaid one is released and its screen shows why.
 */
class PayboxViewModel(
    private val repo: ProfileRepository,
    private val gateway: PayboxGateway,
    private val resources: Resources
) : BaseViewModel() {

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    fun pay(paymentSystem: String, sum: String, orderId: String, saveCard: Boolean, savedCardToken: String) {
        gateway.pay(paymentSystem, sum, orderId, saveCard, savedCardToken) { paymentId ->
            launch {
                if (paymentId != null) {
                    when (val result = repo.payBoxSuccess(orderId, paymentId)) {
                        is Success -> mainRouter.replaceScreen(screens.orderProcessed())
                        is Failure -> _error.value = result.error
                    }
                } else {
                    repo.payBoxFailure(orderId)
                    _error.value = resources.getString(R.string.payment_failed)
                }
            }
        }
    }
}
