/*
 * Shows the user's favorite restaurants in a vertical list. When the activity is created, the
 * fragment asks the view model to load favorites, attaches the adapter, then observes the result
 * and passes non-empty lists to the adapter. Row taps go through the listener to the view model,
 * which handles navigation, and back presses also go to the view model.
 */
package kg.kenguru.favorites.ui.restaurant

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.BaseFragment
import kg.kenguru.favorites.R
import kg.kenguru.model.Place

import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoritesRestaurantFragment : BaseFragment(R.layout.favourites_restaurants_fragment) {

    private val viewModel: FavoritesRestaurantViewModel by viewModel()

    private val listener = object : OnItemClickListener {
        override fun onItemClick(item: Place) {
            viewModel.onRestaurantClick(item)
        }
    }

    /**
     * Built once with the fragment and reused for its whole life; addItems replaces the rows it
     * shows.
     */
    private val adapter = FavoritesRestaurantAdapter(listener)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.fetchFavorites()
        bindAdapter()

        viewModel.favorites.observe(this, Observer {
            // Null or empty results are ignored, so rows already on screen stay; an empty list
            // never clears the screen.
            if (it != null && it.isNotEmpty()) adapter.addItems(it)
        })
    }

    private fun bindAdapter() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        // requireView throws if the view does not exist yet; onActivityCreated runs after the view
        // is created, so it is present here.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onBackPressed() {
        viewModel.exit()
    }

}
