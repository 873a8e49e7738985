/*
 * Lets the user pick a spot on a map and turns it into an address stored in MapViewModel. Each
 * finished camera move hands the centre point to submitQuery. submitQuery records the coordinates
 * in the view model and starts a reverse search. That search's answer, in onSearchResponse, fills
 * the location label and the view model's address. getLocationByAddress works the other way,
 * searching text within the visible region and moving the camera to the first hit. MapKit and
 * search are initialized in onCreate, before initMap asks their factories for instances, and
 * isGPSEnabled decides whether the my-location paths recentre the camera or run the settings
 * check.
 */
package kg.kenguru.feed.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.VisibleRegionUtils
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.mapkit.user_location.UserLocationObjectListener
import com.yandex.mapkit.user_location.UserLocationView
import com.yandex.runtime.Error
import com.yandex.runtime.network.NetworkError
import com.yandex.runtime.network.RemoteError
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.DEFAULT_ADDRESS
import kg.kenguru.core.DEFAULT_LAT
import kg.kenguru.core.DEFAULT_LNG
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.REQUEST_USER_LOCATION_CHECK_SETTINGS
import kg.kenguru.core.State
import kg.kenguru.feed.R
import kg.kenguru.model.Location
import kotlinx.android.synthetic.main.feed_fragment_map.*
import kotlinx.android.synthetic.main.feed_fragment_map.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class MapFragment : BaseFragment(R.layout.feed_fragment_map), CameraListener, Session.SearchListener,
    UserLocationObjectListener {

    /**
     * Created in initMap; until then submitQuery and getLocationByAddress call submit on null and
     * start no search.
     */
    private var searchManager: SearchManager? = null
    /**
     * Holds only the session from the latest submit; each new query replaces it, and onDestroyView
     * cancels the one held here.
     */
    private var searchSession: Session? = null
    /**
     * Both lateinit fields are set in initMap, which onViewCreated calls before anything else
     * reads them; a read before that throws.
     */
    private lateinit var userLocationLayer: UserLocationLayer
    private lateinit var mapView: MapView
    private val viewModel by viewModel<MapViewModel>()
    /**
     * Built on first use, so requireContext is called only once the fragment is attached.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * Filled in onCreate from the core defaults and read with !! in onViewCreated to place the
     * first camera position.
     */
    private var defaultLocation: Location? = null
    /**
     * Becomes true only after checkLocationSettings succeeds in enableGPS; nothing here sets it
     * back to false.
     */
    private var isGPSEnabled = false
    /**
     * Replaced by the user location layer's camera target each time getUserLocation finds one.
     */
    private var routeStartLocation: Point = Point(
        42.875946, 74.603482
    )

    /**
     * Navigation screen key; each getFragment call builds a new MapFragment.
     */
    object MapScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return MapFragment()
        }
    }

    /**
     * Reverse search for the point at zoom 18, with this fragment as listener, so the answer
     * arrives in onSearchResponse or onSearchError. The coordinates reach the view model at once,
     * before the address is known.
     */
    private fun submitQuery(point: Point) {
        searchSession = searchManager?.submit(
            Point(point.latitude, point.longitude), 18, SearchOptions(), this
        )
        viewModel.setLocation(point.latitude, point.longitude)
    }

    /**
     * Forward search within the polygon of the currently visible region, answered through its own
     * listener rather than the fragment's. A hit therefore also recentres the camera, keeping the
     * current zoom.
     */
    fun getLocationByAddress(address: String) {
        searchSession = searchManager?.submit(
            address,
            VisibleRegionUtils.toPolygon(mapView.map.visibleRegion),
            SearchOptions(),
            object : Session.SearchListener {
                override fun onSearchResponse(response: Response) {
                    // Only the first result counts; an empty list or missing name leaves the label
                    // and the view model's address as they were.
                    val name =
                        response.collection.children.getOrNull(0)?.obj?.name ?: ""
                    if (name.isNotEmpty()) {
                        requireView().location.text = name
                        viewModel.setAddress(name)
                    }

                    // The first geometry of the first result gives the point; with none, neither
                    // the view model location nor the camera changes.
                    val geoPoint =
                        response.collection.children.firstOrNull()?.obj?.geometry?.firstOrNull()?.point

                    if (geoPoint != null) {
                        viewModel.setLocation(geoPoint.latitude, geoPoint.longitude)
                        mapView.map.move(
                            CameraPosition(geoPoint, mapView.map.cameraPosition.zoom, 0.0f, 0.0f),
                            Animation(Animation.Type.SMOOTH, 1f), null
                        )
                    }
                }

                // Errors of this search are dropped silently, unlike reverse-search errors, which
                // onSearchError shows as a toast.
                override fun onSearchError(error: Error) {
                }
            }
        )
    }

    /**
     * Both factories are initialized here, before onViewCreated runs initMap, which calls
     * getInstance on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MapKitFactory.initialize(context)
        SearchFactory.initialize(context)
        defaultLocation = Location(
           DEFAULT_LAT,
            DEFAULT_LNG,
           DEFAULT_ADDRESS
        )
    }

    /**
     * Reads the fused provider's last known fix; a null fix leaves the camera on the default
     * point. A non-null fix starts a reverse search and jumps the camera there at zoom 16 without
     * animation. Because the listener runs after onViewCreated returns, this move lands after the
     * default move made there.
     */
    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        activity?.let {
            LocationServices.getFusedLocationProviderClient(it).lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) {
                        submitQuery(Point(location.latitude, location.longitude))

                        mapView.map?.move(
                            CameraPosition(
                                Point(location.latitude, location.longitude), 16.0f,
                                0f, 0f
                            ),
                            Animation(Animation.Type.LINEAR, 0f), null
                        )
                    }
                }
                .addOnFailureListener {
                    it.printStackTrace()
                }
        }
    }

    /**
     * Order matters: initMap must run before getCurrentLocation and the camera move below, since
     * both read mapView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.error.observe(
            this
        ) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        initMap()

        getCurrentLocation()

        // Relies on onCreate having set defaultLocation with non-null lat and lng; otherwise the
        // !! throws.
        val point =
           Point(
                defaultLocation!!.lat!!,
                defaultLocation!!.lng!!
            )
        mapView.map?.move(
           CameraPosition(point, 16.0f, 0f, 0f),
            Animation(Animation.Type.LINEAR, 0f), null
        )
        // The loading dialog follows the view model's state: shown on LOADING, dismissed on DATA
        // or ERROR, left as is for any other value.
        viewModel.state.observe(this) {
            when (it) {
                State.LOADING -> {
                    loadingDialog.show()
                }
                State.DATA -> {
                    loadingDialog.dismiss()
                }
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
                else -> {}

            }

        }

        back.setOnClickListener {
            onBackPressed()
        }
        zoom_in.setOnClickListener {
            zoomIn()
        }
        zoom_out.setOnClickListener {
            zoomOut()
        }
        // Continuing needs a house number in the view model; a null or empty one only shows a long
        // toast and returns before the dialog opens.
        next_btn.setOnClickListener {
            if (viewModel.homeNumber.value.isNullOrEmpty()) {
                Toast.makeText(
                    requireContext(),
                    "Укажите точный адрес с номером дома",
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            SpecifyExactAddressDialog(this, viewModel).show()
        }
        set_address.setOnClickListener {
            ShowAddressDialog(this, viewModel).show()
        }


        // With settings already confirmed, the camera recentres on the user; otherwise the
        // settings check runs, and a further tap is needed after it succeeds.
        my_location.setOnClickListener {
            if (isGPSEnabled) {
                getUserLocation()
            } else {
                enableGPS()
            }
        }

        // Ask for the location permission a second after the screen is shown
        Handler(Looper.getMainLooper()).postDelayed({
            // A granted permission takes the same branch as the my-location button. A plain denial
            // asks again, a permanent one opens the app settings, and any exception thrown here is
            // swallowed.
            try {
                askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (isGPSEnabled) {
                        getUserLocation()
                    } else {
                        enableGPS()
                    }
                }.onDeclined { e ->
                    if (e.hasDenied()) {
                        e.askAgain()
                    }

                    if (e.hasForeverDenied()) {
                        e.goToSettings()
                    }
                }
            } catch (e: Exception) {
            }

        }, 1000)


    }


    /**
     * Finds the map view through the activity and shows the user location layer without heading.
     * It then creates a combined search manager and registers this fragment for camera changes,
     * which drives the reverse searches.
     */
    private fun initMap() {
        mapView = requireActivity().findViewById(R.id.mapview)
        userLocationLayer =
            MapKitFactory.getInstance().createUserLocationLayer(mapView.mapWindow)
        userLocationLayer.isVisible = true
        userLocationLayer.isHeadingEnabled = false
        searchManager = SearchFactory.getInstance().createSearchManager(SearchManagerType.COMBINED)
        mapView.map.addCameraListener(this)
    }

    /**
     * Keeps the current target and adds one zoom level, with tilt and azimuth reset to zero;
     * zoomOut subtracts one the same way, so zoom 16 becomes 17 or 15.
     */
    private fun zoomIn() {
        mapView.map.move(
            CameraPosition(
                mapView.map.cameraPosition.target,
                mapView.map.cameraPosition.zoom + 1,
                0.0f,
                0.0f
            ),
            Animation(Animation.Type.SMOOTH, 1f), null
        )
    }

    private fun zoomOut() {
        mapView.map.move(
            CameraPosition(
                mapView.map.cameraPosition.target,
                mapView.map.cameraPosition.zoom - 1,
                0.0f,
                0.0f
            ),
            Animation(Animation.Type.SMOOTH, 1f), null
        )
    }

    /**
     * Does nothing while the user location layer has no camera position. Otherwise it moves there
     * at zoom 16 and keeps the point in routeStartLocation; the finished move then triggers a
     * reverse search.
     */
    @SuppressLint("MissingPermission")
    internal fun getUserLocation() {
        if (userLocationLayer.cameraPosition() != null) {
            routeStartLocation = userLocationLayer.cameraPosition()!!.target
            mapView.map.move(
                CameraPosition(routeStartLocation, 16F, 0.0f, 0.0f),
                Animation(Animation.Type.SMOOTH, 1f), null
            )
        }
    }

    /**
     * Asks the settings client whether the device settings satisfy a high-accuracy location
     * request, with setAlwaysShow set on the request.
     */
    internal fun enableGPS() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder =
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.getSettingsClient(
            requireActivity()
        ).checkLocationSettings(builder.build())
        // getResult throws ApiException when the settings fall short; only the success path sets
        // isGPSEnabled.
        result.addOnCompleteListener {
            try {
                it.getResult(
                    ApiException::class.java
                )
                isGPSEnabled = true
            } catch (e: ApiException) {
                when (e.statusCode) {
                    // Only RESOLUTION_REQUIRED is handled, by starting the system resolution with
                    // REQUEST_USER_LOCATION_CHECK_SETTINGS on the activity. Other status codes and
                    // a failed intent are ignored, so isGPSEnabled stays false.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = e as ResolvableApiException
                        resolvable.startResolutionForResult(
                            requireActivity(),
                            REQUEST_USER_LOCATION_CHECK_SETTINGS
                        )
                    } catch (e: IntentSender.SendIntentException) {
                    }
                }
            }
        }
    }

    /**
     * Chooses the message by error type: RemoteError and NetworkError get their own strings,
     * anything else the unknown-error string.
     */
    override fun onSearchError(error: Error) {
        var errorMessage = requireContext().getString(R.string.unknown_error_message)
        when (error) {
            is RemoteError -> {
                errorMessage = requireContext().getString(R.string.remote_error_message)
            }
            is NetworkError -> {
                errorMessage = requireContext().getString(R.string.network_error_message)
            }
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles answers to submitQuery. On an empty collection the !! throws, and the catch prints
     * the trace. The label and address then stay unchanged, as they do for an empty name.
     */
    override fun onSearchResponse(response: Response) {
        try {
            val name =
                response.collection.children.firstOrNull()?.obj!!.name ?: ""
            if (name.isNotEmpty()) {
                requireView().location.text = name
                viewModel.setAddress(name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The map view and MapKit are stopped and started together with the fragment, so MapKit runs
     * only between onStart and onStop.
     */
    override fun onStop() {
        super.onStop()
        requireView().mapview.onStop()
        MapKitFactory.getInstance().onStop()
    }

    override fun onStart() {
        super.onStart()
        requireView().mapview.onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onDestroyView() {
        // A search answer must not reach a view that is gone.
        searchSession?.cancel()
        super.onDestroyView()
    }

    override fun onBackPressed() {
        viewModel.exitWithResult()
    }

    /**
     * Only finished moves count, whether from gestures or from this class's own move calls. A drag
     * therefore sends one reverse search for its final centre instead of one per frame.
     */
    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateSource: CameraUpdateReason,
        finished: Boolean
    ) {
        if (finished) {
            val point =
               Point(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude
                )

            submitQuery(point)

        }
    }

    /**
     * The user-location object callbacks do nothing here.
     */
    override fun onObjectAdded(userLocationView: UserLocationView) {

    }

    override fun onObjectRemoved(userLocationView: UserLocationView) {

    }

    override fun onObjectUpdated(userLocationView: UserLocationView, event: ObjectEvent) {

    }


}
