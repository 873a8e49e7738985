/*
 * Fetches lottery entries from ProfileRepository in a coroutine and publishes the outcome to the
 * screen. It goes through three streams: a load state, the entry list on success, and the error
 * text on failure.
 */
package kg.kenguru.profile.ui.lottery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Lottery
import kg.kenguru.profile.repository.ProfileRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderViewModel(
        private val repo: ProfileRepository
) : BaseViewModel() {

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> get() = _error

    private val _lottery = SingleLiveEvent<List<Lottery>>()
    val lottery: LiveData<List<Lottery>> get() = _lottery

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> get() = _state

    /**
     * Holds the running load, so repeated requests can see that it is still active.
     */
    private var job: Job? = null

    // JVM name differs so it doesn't clash with the getter of `lottery`
    @JvmName("getLottery_2")
    fun getLottery() {
        // A second call during loading is ignored, and after the job ends a new call starts a
        // fresh request.
        if (job?.isActive == true) return
        job = launch {
            // LOADING is posted before the repository call, so the progress bar shows for the
            // whole wait.
            _state.value = State.LOADING

            val result = repo.getLottery()
            if (result is Success) {
                // The state is set before the data, so the progress bar is hidden by the time the
                // list arrives.
                _state.value = State.DATA
                _lottery.value = result.data
            } else if (result is Failure) {
                _state.value = State.ERROR
                _error.value = result.error
            }
        }
    }

    fun onItemClick(order: Lottery) {

    }

}
