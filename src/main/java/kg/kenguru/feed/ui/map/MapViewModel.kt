/*
 * Backs a map screen where the user picks a location: coordinates come in through setLocation and
 * address text through setAddress. sendLocation joins them with a description and an apartment
 * into a Location that the repository saves. On creation the view model loads the last saved
 * location and the location history. exitWithResult hands the current location to the router, or
 * raises an error message if there is none.
 */
package kg.kenguru.feed.ui.map

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.ROUTER_RESULT_MAP_CODE
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.feed.R
import kg.kenguru.feed.repository.FeedRepository
import kg.kenguru.model.Location
import kotlinx.coroutines.launch

class MapViewModel(private val repo: FeedRepository, private val resources: Resources) : BaseViewModel() {

    /**
     * Set only by setLocation, and null until it is called; sendLocation passes them on as they
     * are.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State>
        get() = _state

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String>
        get() = _error

    private val _address = SingleLiveEvent<String>()
    val address: LiveData<String>
        get() = _address

    private val _locationHistoryItems = MutableLiveData<List<Location>>()
    val locationHistoryItems: LiveData<List<Location>>
        get() = _locationHistoryItems

    private val _location = MutableLiveData<Location>()
    val location: LiveData<Location>
        get() = _location
    /**
     * Only a non-empty list is ever posted to the history, so this emits true or nothing.
     */
    val hasHistoryItems: LiveData<Boolean> = Transformations.map(_locationHistoryItems) {
        it.isNotEmpty()
    }

    private val _homeNumber = MutableLiveData<String>()
    val homeNumber: LiveData<String>
        get() = _homeNumber

    private val _street = MutableLiveData<String>()
    val street: LiveData<String>
        get() = _street

    init {
        getLastLocation()
        getLocationHistory()
    }

    fun sendLocation(desc: String, apartment: String) {
        launch {
            // If the address is "Main St, 5" and the apartment is "12", the result is "Main St, 5
            // (12)". An empty address gives "" whatever the apartment is.
            val location = Location(
                lat = latitude,
                lng = longitude,
                address = if (address.value.isNullOrEmpty()) "" else "${address.value}${if (apartment.isEmpty()) "" else " ($apartment)"}",
                description = desc
            )
            // The location is stored before the request runs, so exitWithResult can return it even
            // if saving fails.
            _location.value = location
            when (val response = repo.setLocation(_location.value ?: return@launch)) {
                is Success -> {
                    _state.value = State.DATA
                }
                is Failure -> _error.value = response.error
            }
        }
    }

    fun getLastLocation() {
        launch {
            // Only this loader drives LOADING and ERROR; sendLocation sets DATA on success but
            // leaves the state alone on failure.
            _state.value = State.LOADING
            when (val response = repo.getLastLocation()) {
                is Success -> {
                    _state.value = State.DATA
                    val data = response.data?.also { data ->
                        Location(
                            lat = data.lat,
                            lng = data.lng,
                            address = data.address,
                            description = data.description,
                            distance = data.distance
                        )
                    }
                    _location.value = data
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = response.error
                }
            }
        }
    }

    fun getLocationHistory() {
        launch {
            when (val response = repo.getLocationHistory()) {
                is Success -> {
                    val result = response.data.data
                    // A null or empty result keeps the earlier list, so a stale history is never
                    // cleared.
                    if (!result.isNullOrEmpty()) _locationHistoryItems.value = result
                }
                is Failure -> _error.value = response.error
            }
        }
    }

    fun setAddress(address: String) {
        _address.value = address
        // The street is the part before the first comma, the home number the part after it
        _homeNumber.value = address.substringAfter(",", "")
        // With no comma, both parts become empty. For example, "Main St" gives an empty street and
        // an empty home number.
        _street.value = address.substringBefore(",", "")
    }

    fun setLocation(lat: Double, lng: Double) {
        latitude = lat
        longitude = lng
    }

    fun exitWithResult() {
        // The location is set by sendLocation whatever the request's outcome, and by
        // getLastLocation on success.
        if (_location.value != null) {
            router.exitWithResult(ROUTER_RESULT_MAP_CODE, _location.value!!)
        } else {
            _error.value = resources.getString(R.string.set_your_address)
        }
    }
}
