/*
 * Shows live courier tracking for one cart on a Yandex map, with a status strip, call buttons and
 * a refresh progress bar. The cart comes in through the "cartItem" argument, and its id is sent to
 * the view model, whose state LiveData delivers a Tracking to didGetTracking. That method updates
 * the views and asks the driving router for a route from driver to customer; the route comes back
 * in onDrivingRoutes, which redraws the map. A repeating main-thread task ticks every 100 ms and
 * fetches the tracking again every 150 ticks. MapKit must be initialized in onCreate before
 * initMap runs, and mainHandler must be set in onViewCreated before onResume posts to it.
 */
package kg.kenguru.cart.ui.courierTracking

import android.Manifest
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.location.LocationServices
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.directions.DirectionsFactory
import com.yandex.mapkit.directions.driving.DrivingOptions
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.directions.driving.DrivingSession
import com.yandex.mapkit.directions.driving.VehicleOptions
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.runtime.Error
import com.yandex.runtime.image.ImageProvider

import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.model.Cart
import kg.kenguru.model.Tracking

import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class CourierTrackingFragment: BaseFragment(R.layout.fragment_courier_tracking), DrivingSession.DrivingRouteListener {

    private lateinit var userLocationLayer: UserLocationLayer
    private  var tracking: Tracking? = null

    /**
     * Default camera target, replaced by getUserLocation whenever the user location layer reports
     * a camera position.
     */
    private var routeStartLocation = Point(42.875946, 74.603482)
    /**
     * Assigned at the end of onViewCreated, which runs before onResume and onPause use it.
     */
    lateinit var mainHandler : Handler



    private val viewModel by lazy { getViewModel<CourierTrackingViewModel>() }
    private var cartItem : Cart? = null

    private lateinit var mapView: MapView
    private lateinit var drivingRouter: DrivingRouter
    private var drivingSession: DrivingSession? = null

    /**
     * Ticks since the last fetch, counting 0 to 150 at one tick per 100 ms.
     */
    var secondsLeft = 0

    /**
     * Reposts itself after 100 ms, so a fetch happens roughly every 15 s while resumed; onPause
     * removes it and onResume starts it again.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            minusOneSecond()
            mainHandler.postDelayed(this, 100)
        }
    }

    /**
     * Advances the counter and maps it onto the progress bar with integer math: 15 ticks gives
     * 15*10/15 = 10, 149 gives 1490/15 = 99, and 150 gives 100.
     */
    fun minusOneSecond() {
        // On the tick after reaching 150, the counter resets and tracking is requested again; the
        // bar is not updated on this tick, so it stays at 100 until the next tick sets 1*10/15 =
        // 0.
        if(secondsLeft==150) {
            secondsLeft=0
            cartItem?.id?.let { viewModel.getTracking(it) }
        } else {
            secondsLeft += 1
            requireView().findViewById<ProgressBar>(R.id.progressLine).progress = secondsLeft*10/15
        }

    }
    /**
     * Both factories are initialized here, before onViewCreated creates the location layer; the
     * router is created once and reused for every route request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MapKitFactory.initialize(context)
        DirectionsFactory.initialize(context)
        drivingRouter = DirectionsFactory.getInstance().createDrivingRouter()
    }

    /**
     * Moves the camera to the last known device location at zoom 12 with no animation time; a null
     * last location leaves the camera where it is.
     */
    private fun getCurrentLocation() {

        activity?.let {
            LocationServices.getFusedLocationProviderClient(it).lastLocation
                .addOnSuccessListener { task ->
                    task?.let {
                        mapView.map?.move(
                            CameraPosition(
                                Point(it.latitude, it.longitude), 12f, 0f,0f),
                            Animation(Animation.Type.LINEAR, 0f),
                            null
                        )
                    }
                }.addOnFailureListener {
                    it.printStackTrace()
                }
        }
    }

    /**
     * initMap must run before getCurrentLocation and the click handlers, because they use the
     * lateinit mapView and userLocationLayer it sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireArguments().getParcelable<Cart>("cartItem"))?.let {
            cartItem=it
        }

        // With no cart or a null id, no tracking is fetched and the map and status views keep
        // their layout defaults.
        cartItem?.id?.let { viewModel.getTracking(it) }

        initMap()
        getCurrentLocation()


        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.zoom_in).setOnClickListener {
            zoomIn()
        }

        requireView().findViewById<ImageView>(R.id.zoom_out).setOnClickListener {
            zoomOut()
        }

        requireView().findViewById<ImageView>(R.id.next_btn).setOnClickListener {
            if(cartItem!=null)
            viewModel.goToOrder(cartItem!!)
        }

        requireView().findViewById<ImageView>(R.id.my_location).setOnClickListener {
            getUserLocation()
        }

        viewModel.error.observe(viewLifecycleOwner){ error->
            if (error.isNullOrEmpty().not()) {
                val toast = Toast.makeText(
                    context, error, Toast.LENGTH_SHORT
                )
                toast.show()
            }
        }

        viewModel.state.observe(viewLifecycleOwner) {
            // Kept in a field because onDrivingRoutes reads it later to place the driver, user and
            // store markers.
            tracking = it
            didGetTracking(tracking!!)
        }

        // The permission request runs 1000 ms after view creation; on grant the camera centers on
        // the user at zoom 12, while a denial asks again and a permanent denial opens the app
        // settings.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                try {
                    askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
                        getUserLocation(false)
                    }
                        .onDeclined { e ->
                            if (e.hasDenied()) {
                                e.askAgain()
                            }
                            if (e.hasForeverDenied()) {
                                e.goToSettings()
                            }
                        }
                } catch (ex: Exception) {
                }
            },
            1000
        )

        mainHandler = Handler(Looper.getMainLooper())
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateTextTask)
    }

    override fun onResume() {
        super.onResume()

        mainHandler.post(updateTextTask)
    }

    /**
     * Navigation screen that builds this fragment and stores the cart under "cartItem", the same
     * key onViewCreated reads.
     */
    data class CourierTrackingScreen(val cart: Parcelable): SupportAppScreen(){
        override fun getFragment(): Fragment {
            return CourierTrackingFragment().apply {
                arguments = bundleOf("cartItem" to cart)
            }
        }
    }

    /**
     * Matches status against four fixed strings: each one selects its own step and sets its status
     * text. Any other status leaves every step unselected and statusTV unchanged. The call button
     * is enabled only for the last two statuses.
     */
    private fun didGetTracking(tracking: Tracking){

        requireView().findViewById<TextView>(R.id.addressTV).text = tracking.user?.address

        changeStatusViews(requireView().findViewById(R.id.checkBg),requireView().findViewById(R.id.checkIcon),tracking.status=="Новый")
        changeStatusViews(requireView().findViewById(R.id.restaurantBg),requireView().findViewById(R.id.restaurantIcon),tracking.status=="Готовится")
        changeStatusViews(requireView().findViewById(R.id.timeBg),null,tracking.status=="Доставляется")
        changeStatusViews(requireView().findViewById(R.id.mapPinBg),requireView().findViewById(R.id.mapPinIcon),tracking.status=="Завершен")


        requireView().findViewById<TextView>(R.id.timeTV).setTextColor( ContextCompat.getColor(requireContext(),  if(tracking.status=="Доставляется") R.color.white else R.color.gray_80  )  )

        requireView().findViewById<Button>(R.id.call_btn).isEnabled = tracking.status=="Доставляется" || tracking.status=="Завершен"

        // The support button is hidden when help_phone is null or empty; both dial buttons open
        // the dialer with the number filled in rather than placing a call.
        requireView().findViewById<TextView>(R.id.call_support_btn).visibility = if(tracking.help_phone.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.call_support_btn).text = "Служба поддержки: " + tracking.help_phone
        requireView().findViewById<TextView>(R.id.call_support_btn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tracking.help_phone, null)))
        }
        requireView().findViewById<Button>(R.id.call_btn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tracking.driver?.phone, null)))
        }

        when(tracking.status){
            "Новый" -> requireView().findViewById<TextView>(R.id.statusTV).text = "Ваш заказ принят"
            "Готовится" -> requireView().findViewById<TextView>(R.id.statusTV).text = "Ваш заказ готовится"
            "Доставляется" -> requireView().findViewById<TextView>(R.id.statusTV).text = "Курьер в пути"
            "Завершен" -> requireView().findViewById<TextView>(R.id.statusTV).text = "Курьер на месте"
        }


        // The route runs from driver to user only; the store is drawn as a marker later but is not
        // a waypoint. Missing coordinates fall back to 0.0.
        val points = ArrayList<RequestPoint>()

        val driver = Point(tracking.driver?.lat ?: 0.0,tracking.driver?.lng ?: 0.0)
        points.add(RequestPoint(driver, RequestPointType.WAYPOINT, null))

        val user = Point(tracking.user?.lat ?: 0.0,tracking.user?.lng ?: 0.0)
        points.add(RequestPoint(user, RequestPointType.WAYPOINT, null))

        // The session is kept so onStop can cancel a request still in flight; results come back to
        // this fragment as the listener.
        drivingSession = drivingRouter.requestRoutes(points, DrivingOptions(), VehicleOptions(), this)

    }

    /**
     * The background's selected state drives its look, and the icon is tinted white when active or
     * gray otherwise; passing null, as for the time step, skips the tint.
     */
    private fun changeStatusViews(view: View, imgV: ImageView?, isActive: Boolean){

        view.isSelected = isActive

        imgV?.setColorFilter(ContextCompat.getColor(requireContext(), if (isActive) R.color.white else R.color.gray_80), PorterDuff.Mode.SRC_IN)
    }

    private fun initMap() {
        // The map view is looked up through the activity, whereas onStart and onStop find it
        // through the fragment's view.
        mapView = requireActivity().findViewById(R.id.mapview)

        val mapKit = MapKitFactory.getInstance()
        userLocationLayer = mapKit.createUserLocationLayer(mapView.mapWindow)
        userLocationLayer.isVisible = true
        userLocationLayer.isHeadingEnabled = false
    }

    /**
     * Zooms one level in around the current target with a one-second smooth animation; zoomOut
     * does the same one level out.
     */
    private fun zoomIn() {
        mapView.map.move(
            CameraPosition(mapView.map.cameraPosition.target, mapView.map.cameraPosition.zoom+1, 0f,  0f),
            Animation(Animation.Type.SMOOTH, 1F),
            null
        )
    }
    private fun zoomOut() {
        mapView.map.move(
            CameraPosition(mapView.map.cameraPosition.target, mapView.map.cameraPosition.zoom-1, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 1F),
            null
        )
    }

    /**
     * Does nothing until the location layer has a camera position; otherwise it stores that target
     * and centers on it at zoom 16, or at zoom 12 when called with zoom = false after the
     * permission is granted.
     */
    fun getUserLocation(zoom: Boolean = true) {

        if (userLocationLayer.cameraPosition() !=null) {
            routeStartLocation = userLocationLayer.cameraPosition()!!.target
            mapView.map.move(
                CameraPosition(routeStartLocation, if (zoom)16f else 12f, 0f, 0f),
                Animation(Animation.Type.SMOOTH, 1F),
                null
            )
        }
    }

    override fun onStop() {
        super.onStop()

        // Stops the map view and MapKit together, matching onStart, and cancels any pending route
        // so no callback arrives after the fragment stops.
        requireView().findViewById<MapView>(R.id.mapview).onStop()
        MapKitFactory.getInstance().onStop()

        drivingSession?.cancel()

    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapview).onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onBackPressed() {
        // Leaves this screen through the view model's router.
        viewModel.appRouter.exit()
    }
    //// mapkit routes
    override fun onDrivingRoutes(routes: List<DrivingRoute>) {
        // All map objects are cleared first, so each refresh replaces the previous polyline and
        // markers instead of adding more.
        mapView.mapWindow.map.mapObjects.clear()

        val mapObjects = mapView.mapWindow.map.mapObjects

        val route = routes.firstOrNull()
        route?.let {
            try{
            mapObjects.addPolyline(it.geometry)

            // The travel time text is replaced only when the route gives a non-empty value, so an
            // empty result keeps the previous text.
            if(route.metadata.weight.timeWithTraffic.text.count()>0)
                requireView().findViewById<TextView>(R.id.timeTV).text = route.metadata.weight.timeWithTraffic.text
            } catch (e: Exception) {}
        }

        // Markers are drawn from the stored tracking even when no route came back, at 0.0 for any
        // missing coordinate.
        val driver = Point(tracking?.driver?.lat ?: 0.0,tracking?.driver?.lng ?: 0.0)
        val driverPlacemark = mapObjects.addPlacemark(driver)
        driverPlacemark.setIcon(
            ImageProvider.fromResource(mapView.context, R.drawable.keng_logo),
            IconStyle().setScale(0.5f)
        )


        val user = Point(tracking?.user?.lat ?: 0.0,tracking?.user?.lng ?: 0.0)
        val userPlacemark = mapObjects.addPlacemark(user)
        userPlacemark.setIcon(
            ImageProvider.fromResource(mapView.context, R.drawable.racing_flag),
            IconStyle().setScale(0.5f)
        )

        val store = Point(tracking?.store?.lat ?: 0.0,tracking?.store?.lng ?: 0.0)
        val storePlacemark = mapObjects.addPlacemark(store)
        storePlacemark.setIcon(
            ImageProvider.fromResource(mapView.context, R.drawable.food_store),
            IconStyle().setScale(0.5f)
        )

        // The camera centers on the first route's position at zoom 12; an empty route list leaves
        // the camera where it is.
        routes.firstOrNull()?.routePosition?.point?.let {
            mapView.map.move(
                CameraPosition(it, 12f, 0f, 0f),
                Animation(Animation.Type.SMOOTH, 1F),
                null
            )
        }

    }

    override fun onDrivingRoutesError(error: Error) {
    }

}
