/*
 * Hosts the place search screen: a vertical list of places backed by PlaceAdapter, a progress bar,
 * and toasts for errors. Once the activity is created it attaches the adapter and observes the
 * view model's error, state, initial list and search-result list, all tied to the view lifecycle.
 * Search queries reach the view model through onItemSearch only while this fragment is visible.
 * Row taps and back presses are forwarded to the view model.
 */
package kg.kenguru.search.ui.search.place

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.search.R
import kg.kenguru.search.ui.search.ItemClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlaceSearchFragment : BaseFragment(R.layout.search_fragment_place), ItemClickListener {

    companion object {
        fun newInstance() = PlaceSearchFragment().apply {
            arguments = Bundle()
        }
    }

    private val viewModel by viewModel<PlaceSearchViewModel>()

    /**
     * The adapter belongs to the fragment, not to its view, so the same instance is re-attached if
     * the view is recreated. The viewModel delegate is resolved only when a row is tapped.
     */
    private val adapter = PlaceAdapter {
        viewModel.selectPlace(it)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bindAdapter()

        // On a failure the view model sets this message and then the ERROR state. This toast shows
        // the raw message, and errorScreen then adds a generic one.
        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                State.LOADING -> loadingScreen()
                State.DATA -> dataScreen()
                State.ERROR -> errorScreen()
            }
        }

        // The first load arrives here, and the latest value is replayed when the observer
        // attaches.
        viewModel.placeItems.observe(viewLifecycleOwner) {
            adapter.addItems(it)
        }

        viewModel.updatePlaceItems.observe(viewLifecycleOwner) {
            adapter.updateItems(it)
        }

    }

    /**
     * Queries arriving while the fragment is hidden or not yet added are dropped, not queued.
     */
    override fun onItemSearch(query: String) {
        if (isVisible) {
            viewModel.search(query)
        }
    }

    /**
     * requireView throws if there is no view yet; from onActivityCreated the view already exists.
     */
    private fun bindAdapter() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Only loading shows the progress bar; dataScreen and errorScreen both hide it.
     */
    private fun loadingScreen() {
        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.VISIBLE
    }

    private fun errorScreen() {
        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.GONE
        Toast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT)
            .show()
    }

    private fun dataScreen() {
        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.GONE
    }

    override fun onBackPressed() {
        viewModel.exit()
    }
}
