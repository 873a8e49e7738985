/*
 * Shows the feed screen: a list of feed items, a current-order progress strip, the address text
 * and action buttons, all driven by a FeedViewModel obtained from Koin. The fragment keeps little
 * state of its own; it observes the view model's LiveData streams to update views and passes
 * clicks, swipes and back presses back to the view model. While the fragment is resumed, a
 * main-thread Handler asks for the current order every 30 seconds; onResume starts it and onPause
 * removes it. Location comes from the fused provider's last known fix, fetched when the view model
 * signals it.
 */
package kg.kenguru.feed.ui.feed

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.braronor.stagestepbar.StageStepBar

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.core.view.VerticalSpaceItemDecoration
import kg.kenguru.feed.R
import kg.kenguru.feed.ui.OnRestaurantClickListener
import kg.kenguru.model.Cart
import kg.kenguru.model.Place
import kg.kenguru.model.Recommendation
import kg.kenguru.model.SearchTag
import kg.kenguru.model.activeOrders

import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class FeedFragment : BaseFragment(R.layout.feed_fragment_main) {

    private val viewModel: FeedViewModel by lazy { getViewModel<FeedViewModel>() }

    /**
     * Passes the adapter's item, show-all and reload clicks straight to the view model.
     */
    private val restaurantClickListener = object : OnRestaurantClickListener {
        override fun onShowAllClick(sortedBy: SearchTag) {
            viewModel.onShowAllClick(sortedBy)
        }

        override fun onItemClick(item: Place) {
            viewModel.onRestaurantClick(item)
        }

        override fun onReloadClick(view: View) {
            viewModel.reload()
        }

    }

    /**
     * Recommendation taps from the adapter go through onRecClick to the view model.
     */
    private val adapter = FeedAdapter(restaurantClickListener) { recommendation ->
        onRecClick(recommendation)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Polling period in milliseconds: 30 * 1000 = 30000, which is 30 seconds.
     */
    private val interval = 30 * 1000L

    private val repeatingTask = object : Runnable {
        override fun run() {
            viewModel.fetchCurrentOrder()
            // Re-posts itself after each run, so one post keeps the polling going until
            // removeCallbacks cancels it.
            handler.postDelayed(this, interval)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for fine location when the view is created; if refused it asks again, and if
        // refused for good it opens settings. Errors are only printed.
        try {
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {

            }.onDeclined { e ->
                try {
                    if (e.hasDenied()) {
                        e.askAgain()
                    }

                    if (e.hasForeverDenied()) {
                        e.goToSettings()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }


        bindPostAdapter()

        viewModel.items.observe(viewLifecycleOwner) {
            // An empty list shows the placeholder and hides the RecyclerView; a non-empty list
            // does the reverse.
            requireView().findViewById<View>(R.id.empty_placeholder1).isVisible = it.isEmpty()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).isVisible = it.isNotEmpty()
            adapter.updateItems(it)
        }

        viewModel.isCartCodeResult.observe(viewLifecycleOwner) {
            // Switches the host activity's bottom navigation to the cart tab when true and to the
            // feed tab when false.
            val bottomNavigationView = requireActivity().findViewById<BottomNavigationView>(R.id.navigation)
            if(it) {
                bottomNavigationView.selectedItemId = R.id.navigation_shopping_cart
            } else {
                bottomNavigationView.selectedItemId = R.id.navigation_feed
            }
        }

        viewModel.state.observe(viewLifecycleOwner) {
            // LOADING shows the swipe spinner and ERROR shows the error placeholder; any other
            // state hides both.
            val isLoading = it == State.LOADING
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing =
                isLoading
            val isError = it == State.ERROR

            requireView().findViewById<View>(R.id.error_placeholder1).isVisible =
                isError
        }
        viewModel.isReloading.observe(viewLifecycleOwner) {
            // Only true clears the adapter; false leaves the current items in place.
            if (it)
                adapter.clearItems()

        }

        viewModel.currentAddress.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.location).text = it

        }

        viewModel.banner.observe(viewLifecycleOwner) {
            // Shows a new dialog for each banner the view model emits.
            BannerDialog(this, it).show()
        }

        viewModel.currentOrder.observe(viewLifecycleOwner) {
            // With no statuses the order strip is hidden; otherwise position picks the status text
            // and the step bar's current stage.
            if(it.statuses.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.currentOrderView).isVisible = true
                requireView().findViewById<TextView>(R.id.statusTextView).text = it.statuses[it.position]

                // Gives one 1 per gap between statuses. For example, 4 statuses map to [1,1,1,1],
                // and dropLast leaves [1,1,1].
                requireView().findViewById<StageStepBar>(R.id.stageStepBar).setStageStepConfig(it.statuses.map { 1 }.dropLast(1).toList())

                requireView().findViewById<StageStepBar>(R.id.stageStepBar)
                    .setCurrentState(StageStepBar.State(it.position, 0))

            } else {
                requireView().findViewById<LinearLayout>(R.id.currentOrderView).isVisible = false
            }
        }

        requireView().findViewById<LinearLayout>(R.id.currentOrderView).setOnClickListener {
            // Opens the detail of the first active order and does nothing when there are none.
            activeOrders.firstOrNull()?.let { order ->
                clickOrderDetail(order)
            }
        }

        requireView().findViewById<TextView>(R.id.location).setOnClickListener {
            // The map action runs only once location permission is granted.
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION) {
                viewModel.onMapClick()
            }.onDeclined { e ->
                if (e.hasDenied()) {
                    e.askAgain()
                }

                if (e.hasForeverDenied()) {
                    e.goToSettings()
                }
            }
        }

        requireView().findViewById<Button>(R.id.reload).setOnClickListener {
           // The reload button and pull-to-refresh both restart from getLastLocation.
           viewModel.getLastLocation()
        }

        requireView().findViewById<Button>(R.id.become_partner).setOnClickListener {
            viewModel.becomePartner()
        }

        requireView().findViewById<Button>(R.id.express).setOnClickListener { viewModel.openExpress() }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).setOnRefreshListener {
            viewModel.getLastLocation()
        }

        viewModel.getCurrentLocation.observe(viewLifecycleOwner) {
            getCurrentLocation()
        }

        parentFragment?.parentFragment?.onResume()
    }

    private fun startRepeatingTask() {
        // Each call posts one more chain, so it relies on onPause removing the earlier one before
        // onResume runs again.
        handler.postDelayed(repeatingTask, interval)
    }

    private fun stopRepeatingTask() {
        handler.removeCallbacks(repeatingTask)
    }

    private fun onRecClick(recommendation: Recommendation) {
        viewModel.onRecClick(recommendation)
    }

    override fun onResume() {
        super.onResume()
        startRepeatingTask()
        viewModel.setCallBack()
    }

    override fun onPause() {
        super.onPause()
        stopRepeatingTask()
    }

    private fun getCurrentLocation() {
        activity?.let {
            // Uses the cached last fix rather than a fresh request; a null location, when no fix
            // is cached, is ignored.
            val task = LocationServices.getFusedLocationProviderClient(it).lastLocation
            task.addOnSuccessListener { location: Location? ->
                location?.let {
                    viewModel.didGetLocation(it.latitude, it.longitude)
                }
            }
                .addOnFailureListener {
                    it.printStackTrace()
                }
        }
    }

    fun clickOrderDetail(item: Cart) {
        viewModel.clickOrderDetail(item)
    }

    private fun bindPostAdapter() {
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(VerticalSpaceItemDecoration((10)))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Back press is handed to the view model instead of popping the fragment here.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }

    /**
     * Cicerone screen that builds a new FeedFragment on each navigation.
     */
    object FeedScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = FeedFragment()
    }

}
