/*
 * Subclasses write loading progress and error messages to the protected mutable holders, while
 * observers only see read-only LiveData.
 */
package kg.kenguru.auth.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent

internal abstract class BaseAuthViewModel : BaseViewModel() {

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error
}
