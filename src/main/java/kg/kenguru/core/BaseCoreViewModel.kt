package kg.kenguru.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * A view model that reports its screen's State and one-time error messages.
 */
abstract class BaseCoreViewModel : BaseViewModel() {
    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error
}
