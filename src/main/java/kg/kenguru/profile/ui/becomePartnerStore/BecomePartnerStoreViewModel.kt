/*
 * Validates the partner-store form and sends it to ProfileRepository in a coroutine. Progress is
 * published as State values and failures as message strings. Blank input posts the fill_all_fields
 * message and leaves state unchanged. LOADING is set before the repository call, and DATA or ERROR
 * after it.
 */
package kg.kenguru.profile.ui.becomePartnerStore

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.profile.R
import kg.kenguru.profile.repository.ProfileRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BecomePartnerStoreViewModel(
  private val repo: ProfileRepository,
  private val resources: Resources
) : BaseViewModel() {
  /**
   * Holds the running request, so a submit that arrives while it is still active is ignored.
   */
  private var job: Job? = null

  protected val _state = MutableLiveData<State>()
  val state: LiveData<State> = _state

  protected val _error = SingleLiveEvent<String>()
  val error: LiveData<String> = _error

  fun becomePartnerStore(
    address: String,
    email: String,
    fio: String,
    name: String,
    phone: String
  ) {

    // Each value is checked after trimming, so a field holding only whitespace counts as empty.
    if (address.trim().isNotEmpty() && email.trim().isNotEmpty() && fio.trim()
        .isNotEmpty() && name.trim().isNotEmpty() && phone.trim().isNotEmpty()
    ) {
      if (job?.isActive == true) return

      job = launch {
        _state.value = State.LOADING

        // The repository takes the values in a different order from this method: fio, phone,
        // email, address, name.
        val result = repo.becomePartnerStore(
          fio,
          phone,
          email,
          address,
          name
        )

        when (result) {
          is Success -> _state.value = State.DATA
          is Failure -> {
            _state.value = State.ERROR
            // ERROR is set first, which dismisses the fragment's loading dialog, and then the
            // failure text is shown as a toast.
            _error.value = result.error
          }
        }
      }
    } else {
      _error.value = resources.getString(R.string.fill_all_fields)
    }
  }
}
