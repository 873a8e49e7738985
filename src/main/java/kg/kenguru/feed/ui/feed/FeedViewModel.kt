/*
 * Backs the feed screen: it loads a location, then recommendations, categories and the feed in a
 * fixed chain, and publishes the merged list, address, banner, current order and a shared state
 * value through LiveData. Startup runs getLastLocation and getBanner. A stored location, a result
 * from setCallBack, a device fix that moved far enough, or reload all enter the chain at fetchRec,
 * which calls fetchCat, which calls fetchFeed, whose addList then calls fetchCurrentOrder. The
 * recommendation and category steps store results in fields that addList reads, so that order must
 * be kept. Every request writes the one state LiveData, so it shows whichever request changed it
 * last.
 */
package kg.kenguru.feed.ui.feed

import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_FEED_ROUTER
import kg.kenguru.core.ROUTER_RESULT_MAP_CODE
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.feed.repository.FeedRepository
import kg.kenguru.model.Banner
import kg.kenguru.model.Cart
import kg.kenguru.model.CurrentOrder
import kg.kenguru.model.FeedAdapterItem
import kg.kenguru.model.Location
import kg.kenguru.model.Place
import kg.kenguru.model.Recommendation
import kg.kenguru.model.RecommendationItem

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.core.inject
import org.koin.core.qualifier.named

import timber.log.Timber

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class FeedViewModel(
    private val repo: FeedRepository
) : BaseViewModel() {
    /**
     * Resolved lazily from Koin by the CR_FEED_ROUTER qualifier; only openExpress navigates
     * through it, while the other actions use appRouter or mainRouter.
     */
    override val router: KNRouter by inject(named(CR_FEED_ROUTER))

    private val _isCartCodeResult = MutableLiveData<Boolean>()
    val isCartCodeResult: LiveData<Boolean> = _isCartCodeResult
    /**
     * The result under ROUTER_RESULT_MAP_CODE is cast to Location, so any other payload type
     * throws here. The address is replaced only when the new one is non-empty, keeping the
     * previous label otherwise, and the chain then reloads.
     */
    fun setCallBack() {
        appRouter.setResultListener(ROUTER_RESULT_MAP_CODE) {
            val location = it as Location
            _location.value = location
            if ((location.address ?: "").isNotEmpty()) {
                _currentAddress.value = location.address
            }
            fetchRec()
        }
    }

    private val _currentOrder = MutableLiveData<CurrentOrder>()
    val currentOrder: LiveData<CurrentOrder> = _currentOrder

    private val _currentAddress = MutableLiveData<String?>()
    val currentAddress: LiveData<String?> = _currentAddress

    private val _banner = SingleLiveEvent<Banner>()
    val banner: LiveData<Banner> = _banner

    private val _isReloading = MutableLiveData<Boolean>()
    val isReloading: LiveData<Boolean> = _isReloading

    /**
     * Working buffer for addList; it is cleared and refilled each time and only copies are
     * published, so observers never hold the mutable list.
     */
    private val mainContainer = mutableListOf<FeedAdapterItem>()

    private val _generalList = MutableLiveData<List<FeedAdapterItem>>()
    val items: LiveData<List<FeedAdapterItem>> = _generalList

    /**
     * Last known location, with no public LiveData; didGetLocation measures new fixes against it
     * and sendLocation passes it to the repository.
     */
    private val _location = MutableLiveData<Location>()

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    private val _getCurrentLocation = SingleLiveEvent<Nothing>()
    val getCurrentLocation: LiveData<Nothing> = _getCurrentLocation

    /**
     * Most handles guard their request, so a call while the job is active returns at once and
     * repeated triggers don't start duplicate loads; loadingJob instead is cancelled and replaced
     * by reload.
     */
    private var fetchFeedJob: Job? = null
    private var fetchCatJob: Job? = null
    private var fetchRecJob: Job? = null
    private var fetchCurrentOrderJob: Job? = null
    private var loadingJob: Job? = null
    private var bannerJob: Job? = null
    private var locationJob: Job? = null

    /**
     * Location is read first because a stored location is what starts the recommendation, category
     * and feed chain.
     */
    init {
        getLastLocation()
        getBanner()
    }

    private fun fetchFeed() {
        if (fetchFeedJob?.isActive == true) return
        fetchFeedJob = launch {
            _state.value = State.LOADING
            val result = repo.fetchFeed()
            if (result is Success) {
                addList(result.data)
                _state.value = State.DATA
            } else if (result is Failure) {
                _state.value = State.ERROR
                Timber.wtf("timber: FeedViewModel.fetchFeed():" + result)
            }
        }
    }

    fun clickOrderDetail(item: Cart) {
        appRouter.navigateTo(screens.courierTracking(item))
    }

    private var recommendationItem: RecommendationItem? = null
    private var categoryItem: RecommendationItem? = null
    private fun fetchRec() {
        if (fetchRecJob?.isActive == true) return
        fetchRecJob = launch {
            _state.value = State.LOADING
            val result = repo.fetchRec()
            if (result is Success) {
                // A result that is not a RecommendationItem becomes null, which drops the
                // recommendation from the next list; a failure keeps the previous value.
                recommendationItem = result.data as? RecommendationItem
                _state.value = State.DATA
            } else if (result is Failure) {
                _state.value = State.ERROR
                Timber.wtf("timber: FeedViewModel.fetchFeed():" + result)
            }
            // Runs whether or not this request succeeded, so categories and the feed still load
            // without recommendations.
            fetchCat()
        }
    }

    private fun fetchCat() {
        if (fetchCatJob?.isActive == true) return
        fetchCatJob = launch {
            _state.value = State.LOADING
            val result = repo.fetchCat()
            if (result is Success) {
                categoryItem = result.data as? RecommendationItem
                // Categories arrive as the same RecommendationItem type as recommendations, so
                // every entry is flagged with isCategory.
                categoryItem?.data?.forEach { it.isCategory = true }
                _state.value = State.DATA
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
            // The feed is fetched last because addList reads the recommendation and category items
            // stored by the earlier steps.
            fetchFeed()
        }
    }

    /**
     * Besides being public, it runs after every successful feed build; it publishes with
     * postValue, while the other fields use value.
     */
    fun fetchCurrentOrder() {
        if (fetchCurrentOrderJob?.isActive == true) return
        fetchCurrentOrderJob = launch {
            _state.value = State.LOADING
            val result = repo.fetchCurrentOrder()
            if (result is Success) {
                _currentOrder.postValue(result.data)
                _state.value = State.DATA
            } else if (result is Failure) {
                _state.value = State.ERROR
                Timber.wtf("timber: FeedViewModel.fetchFeed():" + result)
            }

        }
    }

    fun becomePartner() = mainRouter.navigateTo(screens.becomePartner())

    fun openExpress() = router.navigateTo(screens.express())

    fun reload() {
        loadingJob?.cancel()
        loadingJob = launch {
            // true clears the list once; false again keeps a re-created view from clearing it
            _isReloading.value = true
            // fetchRec only launches its own job and returns, so isReloading is reset without
            // waiting for the chain; a call while fetchRec is active is ignored.
            fetchRec()
            _isReloading.value = false
        }
    }

    fun getLastLocation() {
        if (locationJob?.isActive == true) return
        locationJob = launch {
            _state.value = State.LOADING
            val result = repo.getLastLocation()
            if (result is Success) {
                val location = result.data
                // fetchRec starts before _location is set, which is fine because the chain reads
                // only the repository and stored items, not _location.
                if (location != null) {
                    fetchRec()
                    _currentAddress.value = location.address
                    _location.value =
                        Location(location.lat, location.lng, location.address, location.description, location.distance)
                } else {
                    // With no stored location the address shows the fixed current-location label,
                    // the same one sendLocation and didGetLocation use.
                    _currentAddress.value = "Текущая локация"
                }

                // Fired on every successful read, with or without a stored location, and it
                // carries no payload.
                _getCurrentLocation.value = null



            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    /**
     * Not guarded by a job, so each call sends its own request; on success the state becomes DATA
     * and the chain reloads.
     */
    private fun sendLocation(lat: Double, lng: Double) {
        launch {
            // The fixed current-location label becomes the address, which lets a later
            // didGetLocation call treat this location as replaceable.
            _location.value = Location(lat, lng, "Текущая локация", "")

            val location = _location.value ?: return@launch

            val result = repo.setLocation(location)
            if (result is Success) {
                _state.value = State.DATA
                fetchRec()
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    /**
     * Only a non-null banner is emitted; a successful request does not set the state.
     */
    private fun getBanner() {
        if (bannerJob?.isActive == true) return
        bannerJob = launch {
            _state.value = State.LOADING
            val result = repo.getBanner()
            if (result is Success) {
                result.data?.let {
                    _banner.value = it
                }
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }
    }

    /**
     * A fix replaces the stored location when there is no address, the address is the
     * current-location label, or the fix lies more than 200 meters away. For example, a stored
     * place with a real address 150 meters away is kept. With no stored location the comparison
     * point is 0,0, but the missing address already picks the replace branch.
     */
    fun didGetLocation(lat: Double, lon: Double) {
        val location = _location.value
        val distance = distance(
            lat.toFloat(),
            lon.toFloat(),
            location?.lat?.toFloat() ?: 0f,
            location?.lng?.toFloat() ?: 0f
        )

        val address = location?.address

        if (address.isNullOrEmpty() || location?.address == "Текущая локация" || distance > 200) {
            _currentAddress.value = "Текущая локация"
            // Cleared here; sendLocation sets the new value inside its coroutine.
            _location.value = null
            sendLocation(lat, lon)
        }

    }

    // Haversine distance between two points, in meters
    private fun distance(lat_a: Float, lng_a: Float, lat_b: Float, lng_b: Float): Float {
        // c is the central angle in radians, and scaling it by earthRadius and then
        // meterConversion gives the result. Equal points give a = 0, c = 0 and a distance of 0.
        // Inputs arrive as Float, so coordinates keep only about seven significant digits.
        val earthRadius = 3958.75
        val latDiff = Math.toRadians(lat_b.toDouble() - lat_a)
        val lngDiff = Math.toRadians(lng_b.toDouble() - lng_a)
        val a = sin(latDiff / 2) * sin(latDiff / 2) +
                cos(Math.toRadians(lat_a.toDouble())) * cos(Math.toRadians(lat_b.toDouble())) *
                sin(lngDiff / 2) * sin(lngDiff / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        val distance = earthRadius * c
        val meterConversion = 1609
        return (distance * meterConversion).toFloat()
    }

    fun onShowAllClick(category: Parcelable) = mainRouter.navigateTo(screens.places(category))

    /**
     * A place without an id opens with id "0".
     */
    fun onRestaurantClick(place: Place) = mainRouter.navigateTo(screens.place(place.id ?: "0"))

    fun onRecClick(recommendation: Recommendation) {
        mainRouter.navigateTo(screens.recommendation(recommendation))
    }

    fun onMapClick() {
        appRouter.navigateTo(screens.feedMap())
    }

    /**
     * Builds the list: the recommendation goes before the second feed item and the category list
     * goes at index 2. For example, feed [A, B, C] with R and K gives [A, R, K, B, C], and feed [A]
     * gives [A, K].
     */
    private fun addList(items: List<FeedAdapterItem>) {
        // Clearing first makes each feed result replace the previous list rather than append to
        // it.
        mainContainer.clear()
        for (i in items.indices) {
            if (i == 1) {
                recommendationItem?.let { mainContainer.add(it) }
            }
            mainContainer.add(items[i])
        }
        // With fewer than two entries in mainContainer, the category list goes at its end.
        categoryItem?.let { mainContainer.add(minOf(2, mainContainer.size), it) }
        // A copy is published, then the current order is requested, so the order loads only after
        // a feed result arrives.
        _generalList.value = mainContainer.toList()
        fetchCurrentOrder()
    }
}
