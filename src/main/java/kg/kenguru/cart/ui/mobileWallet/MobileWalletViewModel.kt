/*
 * Drives a mobile-wallet checkout through three repository calls: a balance check, its SMS
 * confirmation and a check through the Odengi wallet. Each call runs in a coroutine, sets the
 * shared state to LOADING, then maps the result to LiveData outputs. The phone is submitted
 * through checkOrder, whose smsSent value feeds checkOrderSms together with the code the user
 * typed. A successful check with navigation ends the flow.
 */
package kg.kenguru.cart.ui.mobileWallet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.cart.ui.yourShoppingCart.State
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kotlinx.coroutines.launch
import org.json.JSONObject

class MobileWalletViewModel(
    private val repo: CartRepository
) : BaseViewModel() {

    /**
     * The shared screen state is written by all three calls, so whichever call finishes last
     * decides what the screen shows.
     */
    private val _state = MutableLiveData<State>()
    val state: LiveData<State>
        get() = _state

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String>
        get() = _error

    /**
     * Carries the value of the "data" field from a successful balance check, which checkOrderSms
     * needs later as its orderId.
     */
    private val _smsSent = SingleLiveEvent<String>()
    val smsSent: LiveData<String>
        get() = _smsSent

    /**
     * Carries the app link returned by the Odengi check, or null when the response has no
     * "link_app" entry.
     */
    private val _openLink = SingleLiveEvent<String>()
    val openLink: LiveData<String>
        get() = _openLink

    /**
     * Sends the phone and both comments for a balance check, which is expected to trigger an SMS
     * code.
     */
    fun checkOrder(storeComment: String, driverComment: String, phone: String) {
        launch {
            _state.value = State.LOADING
            when (val result = repo.checkOrderBalance(phone, storeComment, driverComment)) {
                is Success -> {
                    // A body counts as success only when it has a "data" key. Its value is sent as
                    // text, so a number such as 123 becomes "123".
                    result.data.body()?.let { if (it["data"] != null) {_smsSent.value = it["data"].toString(); _state.value = State.DATA } }
                    // A response the server rejected still arrives as Success with an error body.
                    // Its message is shown but the state becomes DATA rather than ERROR, so the
                    // form stays usable.
                    result.data.errorBody()?.apply {
                        val errorBodyString = result.data.errorBody()?.string() ?: ""
                        // A body that is not JSON, or has no "error_info" object, falls back to the
                        // default message. A missing "message" inside it gives an empty string
                        // instead, because optString returns "" by default.
                        val errorInfo = runCatching { JSONObject(errorBodyString) }.getOrNull()?.optJSONObject("error_info")
                        val message = errorInfo?.optString("message") ?: "Неизвестная ошибка"
                        _error.value = message
                        _state.value = State.DATA
                    }
                }

                is Failure -> {
                    // Failure is the transport-level case. It is the only path that sets ERROR,
                    // and the message comes straight from the repository.
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun checkOrderOdengi(storeComment: String, driverComment: String, phone: String, appInstalled: Boolean) {
        launch {
            _state.value = State.LOADING
            when (val result = repo.checkOrderOdengi(phone, storeComment, driverComment)) {
                is Success -> {
                    result.data.body()?.let {
                        if (it["data"] != null) {
                            // When "data" is not a map, no link is emitted but the state still
                            // becomes DATA.
                            val data = it["data"] as? Map<*, *>
                            if (data != null) {
                                // If the map has no "link_app" entry, the lookup gives null, so
                                // null is what observers receive.
                                _openLink.value = data["link_app"] as String?
                            }
                            _state.value = State.DATA
                        }
                    }
                    result.data.errorBody()?.apply {
                        val errorBodyString = result.data.errorBody()?.string() ?: ""
                        val errorInfo = runCatching { JSONObject(errorBodyString) }.getOrNull()?.optJSONObject("error_info")
                        val message = errorInfo?.optString("message") ?: "Неизвестная ошибка"
                        _error.value = message
                        _state.value = State.DATA
                    }
                }

                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }


    /**
     * Confirms the order using the id from smsSent and the SMS code the user typed.
     */
    fun checkOrderSms(orderId: String, smsCode: String) {
        launch {
            _state.value = State.LOADING
            when (val result = repo.checkOrderBalanceSms(orderId, smsCode)) {
                is Success -> {
                    result.data.body()?.let {
                        // On success the only effect is navigation to the processed-order screen.
                        // The state is left as it was set above.
                        if (it["data"] != null) { mainRouter.navigateTo(screens.orderProcessed()) }
                    }
                    result.data.errorBody()?.apply {
                        val errorBodyString = result.data.errorBody()?.string() ?: ""
                        val errorInfo = runCatching { JSONObject(errorBodyString) }.getOrNull()?.optJSONObject("error_info")
                        val message = errorInfo?.optString("message") ?: "Неизвестная ошибка"
                        _error.value = message
                        _state.value = State.DATA
                    }
                }

                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }
}
