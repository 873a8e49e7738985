/*
 * Loads places from the repository for the search screen and exposes the results, error messages
 * and a loading state as LiveData. Creating the view model starts an empty-query load into
 * placeItems. Later queries go through search and publish into updatePlaceItems instead, so the
 * screen can treat the first load and later searches separately. Both paths set LOADING before the
 * call and end in DATA or ERROR.
 */
package kg.kenguru.search.ui.search.place

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.SearchPlace
import kg.kenguru.search.repository.SearchRepository
import kotlinx.coroutines.launch

class PlaceSearchViewModel(private val repo: SearchRepository) : BaseViewModel() {

    /**
     * These paging values are sent with every searchPlaces call; offset starts at 0 and limit is
     * 20.
     */
    private var offset: Int = 0
    private val limit = 20
    private var _placeItems = MutableLiveData<List<SearchPlace>>()
    var placeItems: LiveData<List<SearchPlace>> = _placeItems

    private var _updatePlaceItems = MutableLiveData<List<SearchPlace>>()
    var updatePlaceItems: LiveData<List<SearchPlace>> = _updatePlaceItems

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    init {
        // Runs before the fragment observes; LiveData keeps the last value, so the later observer
        // still receives the result.
        loadPlaces("")
    }

    private fun loadPlaces(query: String) {
        launch {
            _state.value = State.LOADING
            // LiveData.value may only be set on the main thread, so these assignments need launch
            // to run there.
            when (val result = repo.searchPlaces(query, limit, offset)) {
                is Success -> {
                    _placeItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun selectPlace(place: SearchPlace) {
        // Navigation carries only the place id, not the whole SearchPlace.
        mainRouter.navigateTo(screens.place(place.id))
    }

    /**
     * Same request and state changes as loadPlaces, except the results go to updatePlaceItems,
     * which the fragment passes to adapter.updateItems.
     */
    fun search(query: String) {
        launch {
            _state.value = State.LOADING
            when (val result = repo.searchPlaces(query, limit, offset)) {
                is Success -> {
                    _updatePlaceItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }
}
