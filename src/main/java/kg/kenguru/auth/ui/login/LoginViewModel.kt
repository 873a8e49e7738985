/*
 * Submits the phone number to AuthRepository.registration from a coroutine and publishes progress
 * through the inherited state and error holders that LoginFragment observes. On success the state
 * becomes DATA and the router opens the confirmation screen with the same number. On failure the
 * state becomes ERROR and the failure's error text is forwarded. An empty number never reaches the
 * repository and only produces a localized error message.
 */
package kg.kenguru.auth.ui.login

import android.content.res.Resources
import kg.kenguru.auth.R
import kg.kenguru.auth.repository.AuthRepository
import kg.kenguru.auth.ui.BaseAuthViewModel
import kg.kenguru.auth.ui.State
import kg.kenguru.core.CR_AUTH_ROUTER
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * The [BaseAuthViewModel] that handles the data requests required for
 * letting the user sign in using their phone number.
 * @see [LoginFragment]
 */
internal class LoginViewModel(
    private val repo: AuthRepository,
    private val resources: Resources
) : BaseAuthViewModel() {
    /**
     * Resolved from Koin by the auth router qualifier when first used.
     */
    override val router: KNRouter by inject(named(CR_AUTH_ROUTER))

    /**
     * Kept so that taps arriving during a request are ignored.
     */
    private var loginJob: Job? = null

    /**
     * Called when the user submits the phone number.
     */
    fun clickNext(phone: String) {
        if (phone.isNotEmpty()) {
            // A new request starts only when no job exists yet or the previous one has finished.
            if (loginJob?.isActive == true) return
            loginJob = launch {
                // LOADING is set before the suspending call, so the dialog shows for the whole
                // request.
                _state.value = State.LOADING
                when (val result = repo.registration(phone)) {
                    is Success -> {
                        // DATA is set before navigating, so the dialog is dismissed before the
                        // next screen opens.
                        _state.value = State.DATA
                        router.navigateTo(screens.authConfirm(phone))
                    }
                    is Failure -> {
                        _state.value = State.ERROR
                        _error.value = result.error
                    }
                }
            }
        } else {
            // An empty number leaves the state unchanged, so no loading dialog appears.
            _error.value = resources.getString(R.string.auth_empty_phone)
        }
    }


}
