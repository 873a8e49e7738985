/*
 * Shows a paged list of places for one search tag, with a title, a progress bar and a back action.
 * Arguments set by PlacesScreen decide both the key the view model loads and which router handles
 * back. The fragment only renders: it submits each paged list to the adapter and swaps progress
 * and list visibility from the view model's state, while item clicks go back to the view model for
 * navigation.
 */
package kg.kenguru.restaurant.ui.restaurants

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.view.VerticalSpaceItemDecoration
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.SearchTag
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PlacesFragment : BaseFragment(R.layout.fragment_places) {

    /**
     * Builds the view model's single constructor argument from the arguments. With withTag true
     * and a tag key of pizza, this gives "TAGS/pizza"; with withTag false, it gives the bare key.
     * If the argument is missing or not a SearchTag, the result is "TAGS/null" or null.
     */
    private val viewModel: PlacesViewModel by viewModel {
        val withTag = requireArguments().getBoolean("withTag")
        val searchTag = requireArguments().getParcelable<Parcelable>("searchTag") as? SearchTag
        parametersOf(if (withTag) "TAGS/${searchTag?.key}" else searchTag?.key)
    }

    /**
     * Each clicked item's value is passed to selectPlace, which navigates with the main router.
     */
    private val placesAdapter = PlacesAdapter {
        viewModel.selectPlace(it)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        bindAdapter()
        val title = requireView().findViewById<TextView>(R.id.title)
        val searchTag = requireArguments().getParcelable<Parcelable>("searchTag") as? SearchTag
        title.text = searchTag?.name
        // Both observers are bound to the view's lifecycle, so they stop when the view is
        // destroyed even if the fragment lives on.
        viewModel.list.observe(viewLifecycleOwner, Observer {
            placesAdapter.submitList(it)
        })
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                PlacesViewModel.RestaurantState.LOADING -> loadingScreen()
                PlacesViewModel.RestaurantState.ERROR -> errorScreen()
                PlacesViewModel.RestaurantState.DATA -> dataScreen()
                else -> Unit
            }
        })
    }

    private fun bindAdapter() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(VerticalSpaceItemDecoration(10))
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = placesAdapter
    }

    private fun dataScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
    }

    /**
     * Only the progress bar is hidden here, so a list hidden by a previous loading state stays
     * hidden.
     */
    private fun errorScreen() {
        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    private fun loadingScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
    }

    override fun onBackPressed() {
        // withTag picks the router that exits: the search router for tag listings, or the main
        // router otherwise.
        if (requireArguments().getBoolean("withTag")) viewModel.router.exit() else viewModel.mainRouter.exit()
    }

    class PlacesScreen(val searchTag: Parcelable, val withTag: Boolean) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = PlacesFragment()
            // These keys must match the ones read by the view model factory, onActivityCreated and
            // onBackPressed.
            fragment.arguments = bundleOf(
                "searchTag" to searchTag,
                "withTag" to withTag
            )
            return fragment
        }
    }

}
