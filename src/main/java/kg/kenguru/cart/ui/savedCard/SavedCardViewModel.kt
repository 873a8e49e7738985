/*
 * Starts loading as soon as the view model is built. On success the list is published, empty if
 * the response holds none. On failure the message is published. Either way loading turns false
 * afterwards.
 */
package kg.kenguru.cart.ui.savedCard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.SavedCardObject
import kotlinx.coroutines.launch

/**
 * Loads the saved cards (GET profile/cards) when created.
 * @see [SavedCardFragment]
 */
class SavedCardViewModel(private val repo: CartRepository) : BaseViewModel() {

    private val _cards = MutableLiveData<List<SavedCardObject>>()
    val cards: LiveData<List<SavedCardObject>> = _cards

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    init {
        // Set synchronously in init, so a fragment that observes later still receives true first.
        _loading.value = true
        // Runs in BaseViewModel's main-thread scope, so the LiveData values can be set directly
        // with value.
        launch {
            when (val result = repo.savedCards()) {
                is Success -> _cards.value = result.data.data.orEmpty()
                is Failure -> _error.value = result.error
            }
            _loading.value = false
        }
    }
}
