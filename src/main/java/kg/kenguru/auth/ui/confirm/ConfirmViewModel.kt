/*
 * Runs the confirm and resend requests for one phone number. Each request launches a coroutine
 * that sets the state to LOADING and then to DATA or ERROR, and posts messages on the shared error
 * stream, which the fragment shows. A successful login navigates to the main flow through the auth
 * router.
 */
package kg.kenguru.auth.ui.confirm

import android.content.res.Resources
import com.google.firebase.messaging.FirebaseMessaging
import kg.kenguru.auth.R
import kg.kenguru.auth.repository.AuthRepository
import kg.kenguru.auth.ui.BaseAuthViewModel
import kg.kenguru.auth.ui.State
import kg.kenguru.core.CR_AUTH_ROUTER
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * phoneNumber comes from the fragment through parametersOf.
 */
internal class ConfirmViewModel(
    val phoneNumber: String,
    private val repo: AuthRepository,
    private val resources: Resources,
    private val accountManager: AccountManager
) : BaseAuthViewModel() {

    /**
     * Checked in clickConfirm to ignore taps while a login is still running.
     */
    private var job: Job? = null
    private var resendJob: Job? = null

    override val router: KNRouter by inject(named(CR_AUTH_ROUTER))

    fun clickConfirm(code: String) {
        // An empty code posts a prompt message and sends no request.
        if (code.isEmpty()) {
            _error.value = resources.getString(R.string.auth_input_code)
            return
        }
        if (job?.isActive == true) return

        // The Firebase messaging token is fetched asynchronously and sent with the code; if the
        // fetch fails, no listener runs and no login starts.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            job = launch {
                _state.value = State.LOADING
                when (val result = repo.login(phoneNumber, code, token)) {
                    is Success -> {
                        _state.value = State.DATA
                        // Starts the main flow as a new root through the auth router.
                        router.newRootFlow(screens.mainFlow())
                    }
                    is Failure -> {
                        _state.value = State.ERROR
                        _error.value = result.error
                    }
                }
            }
        }
    }

    fun clickResendCode() {
        resendJob = launch {
            _state.value = State.LOADING
            // Resending is a fresh registration call with the trimmed number.
            when (val result = repo.registration(phoneNumber.trim())) {
                is Success -> {
                    _state.value = State.DATA
                    // The success notice is posted on the error stream, so the fragment shows it
                    // as a toast.
                    _error.value = resources.getString(R.string.auth_sent_registration_sms)
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }

}
