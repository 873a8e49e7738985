/*
 * Validates a driver partner request and sends it through ProfileRepository in a coroutine.
 * Progress is published as State values, and messages go out as one-shot events that the fragment
 * shows as toasts.
 */
package kg.kenguru.profile.ui.becomePartnerDriver

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.isValidEmail
import kg.kenguru.profile.R
import kg.kenguru.profile.repository.ProfileRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BecomePartnerDriverViewModel(
    private val repo: ProfileRepository,
    private val resources: Resources
) : BaseViewModel() {
    /**
     * Holds the running request so that a second submit made during it is dropped rather than
     * started alongside it.
     */
    private var job: Job? = null
    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state
    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    fun becomePartnerDriver(fio: String, phone: String, email: String) {
        // Email is checked first, so an invalid email is reported even when the name or phone is
        // also empty.
        if (!email.isValidEmail) {
            _error.value = resources.getString(R.string.msg_email_invalid)
            return
        }
        if (fio.trim().isEmpty() || phone.trim().isEmpty()) {
            _error.value = resources.getString(R.string.fill_all_fields)
            return
        }
        if (job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING
            // On Failure the state turns ERROR before result.error is posted, so the fragment
            // closes the loading dialog first and then shows the toast.
            when (val result = repo.becomePartnerDriver(fio, phone, email)) {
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
