/*
 * A bottom sheet that lets the user pick an address, either from the view model's location history
 * or from Yandex MapKit suggestions fetched as they type. The constructor inflates the layout,
 * sets up MapKit search, observes the view model's LiveData with the fragment as lifecycle owner,
 * and sends every text change to a new suggest session. Results come back through onResponse or
 * onError. Both lists share one adapter, so history updates and suggestion responses overwrite
 * each other's items.
 */
package kg.kenguru.feed.ui.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SuggestItem
import com.yandex.mapkit.search.SuggestOptions
import com.yandex.mapkit.search.SuggestSession
import com.yandex.mapkit.search.SuggestType
import com.yandex.runtime.Error
import com.yandex.runtime.network.NetworkError
import com.yandex.runtime.network.RemoteError
import kg.kenguru.core.DEFAULT_LAT
import kg.kenguru.core.DEFAULT_LNG
import kg.kenguru.core.onTextChanged
import kg.kenguru.core.showKeyboard
import kg.kenguru.feed.R
import kg.kenguru.model.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

class ShowAddressDialog(
    val fragment: Fragment,
    val viewModel: MapViewModel
) : BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialog),
    SuggestSession.SuggestListener, CoroutineScope, KoinComponent {

    val view = LayoutInflater.from(context).inflate(R.layout.dialog_show_address, null, false)
    val search = view.findViewById<EditText>(R.id.search)
    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    val recentAddressRecyclerView = view.findViewById<RecyclerView>(R.id.recent_address_recyclerview)
    val recentAddressContainer = view.findViewById<LinearLayout>(R.id.recent_address_container)
    val recentAddressTitle = view.findViewById<TextView>(R.id.recent_address_title)

    private lateinit var searchManager: SearchManager
    private lateinit var suggestSession: SuggestSession

    /**
     * The context holds no Job, so coroutines launched from the click handler run on the main
     * thread and are not cancelled by dismiss.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    private val locationObserver = Observer<List<Location>> {
        adapter.updateItems(it)
    }

    private val hasLocationHistoryItemsObserver = Observer<Boolean> {
        if (it) {
            recentAddressTitle.visibility = View.VISIBLE
        } else {
            recentAddressTitle.visibility = View.GONE
        }
    }

    /**
     * Coordinates reach the view model only when both lat and lng are non-null. A non-empty
     * description sends the location and exits one second later. An empty one falls back to
     * geocoding searchText, but only when the fragment is a MapFragment.
     */
    private val adapter = AddressAdapter {
        viewModel.setAddress(it.address)
        if (it.lat != null && it.lng != null) {
            viewModel.setLocation(it.lat!!, it.lng!!)

        }
        if (!it.description.isNullOrEmpty()) {
            viewModel.sendLocation(it.description!!, "")
            launch {
                delay(1000)
                viewModel.exitWithResult()
            }
        } else {
            if (fragment is MapFragment) {
                fragment.getLocationByAddress(it.searchText)
            }
        }
        dismiss()
        hideKeyboard()
    }

    /**
     * Only the history observer is removed here; the hasHistoryItems observer stays until the
     * fragment's lifecycle ends it.
     */
    override fun dismiss() {
        viewModel.locationHistoryItems.removeObserver(locationObserver)
        super.dismiss()
    }

    /**
     * Reused for every suggest response and cleared before each refill.
     */
    private val list = mutableListOf<Location>()

    private val CENTER: Point = Point(DEFAULT_LAT, DEFAULT_LNG)
    private val BOX_SIZE = 0.2
    /**
     * The box extends 0.2 degrees on each side of the default centre. For a centre latitude L,
     * suggestions are biased to L-0.2 through L+0.2, and likewise for longitude.
     */
    private val BOUNDING_BOX = BoundingBox(
        Point(
            CENTER.latitude - BOX_SIZE,
            CENTER.longitude - BOX_SIZE
        ),
        Point(
            CENTER.latitude + BOX_SIZE,
            CENTER.longitude + BOX_SIZE
        )
    )
    /**
     * The type flags are combined with a bitwise or, so one request asks for geographic, business
     * and transit suggestions together.
     */
    private val SEARCH_OPTIONS =
        SuggestOptions().setSuggestTypes(SuggestType.GEO.value or SuggestType.BIZ.value or SuggestType.TRANSIT.value)

    /**
     * initMapKit must run first, because requestSuggest reads the lateinit searchManager. The
     * content view is set last, after the views are wired.
     */
    init {
        initMapKit()
        viewModel.locationHistoryItems.observe(fragment, locationObserver)
        viewModel.hasHistoryItems.observe(fragment, hasLocationHistoryItemsObserver)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recentAddressRecyclerView.layoutManager = LinearLayoutManager(context)
        recentAddressRecyclerView.adapter = adapter
        recyclerView.adapter = adapter
        search.showKeyboard()
        // There is no debounce, so each keystroke hides the history block and starts its own
        // suggest request.
        search.onTextChanged {
            recentAddressContainer.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            requestSuggest(it.toString())
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(view)
    }

    private fun initMapKit() {
        MapKitFactory.initialize(context)
        SearchFactory.initialize(context)

        searchManager = SearchFactory.getInstance()
            .createSearchManager(SearchManagerType.COMBINED)
    }

    private fun requestSuggest(query: String) {
        searchManager.createSuggestSession()
        this.suggestSession = searchManager.createSuggestSession()
        // The dialog itself is the listener, so the answer arrives in onResponse or onError.
        this.suggestSession.suggest(query, BOUNDING_BOX, SEARCH_OPTIONS, this)
    }

    private fun hideKeyboard() {
        // toggleSoftInput flips the keyboard state. Any exception is printed and swallowed so the
        // selection flow still finishes.
        try {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { imm ->
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: MutableList<SuggestItem>) {
        list.clear()
        list.addAll(

            response.filter {
                // Items with a null distance are dropped, and so are those whose value is 100000
                // or more. For example, 99999.0 is kept and 100000.0 is dropped.
                it.distance != null && (it.distance?.value ?: 0.0) < 100000
            }.map {
                // A searchText holding both braces is replaced by the title plus subtitle. A
                // missing subtitle leaves a trailing space. Suggestions carry no lat or lng, so
                // choosing one never calls setLocation.
                val address = if (!it.searchText.contains("{") || !it.searchText.contains("}")) it.searchText
                else "${it.title.text} ${it.subtitle?.text.orEmpty()}"
                Location(searchText = address, address = it.title.text, description = it.distance?.text ?: "")

            }

        )
        adapter.updateItems(list)
    }

    /**
     * RemoteError and NetworkError get their own messages and anything else gets the generic one.
     * The current list is left unchanged.
     */
    override fun onError(error: Error) {
        var errorMessage = context.getString(R.string.unknown_error_message)

        if (error is RemoteError) {
            errorMessage = context.getString(R.string.remote_error_message)
        } else if (error is NetworkError) {
            errorMessage = context.getString(R.string.network_error_message)
        }

        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()

    }

}
