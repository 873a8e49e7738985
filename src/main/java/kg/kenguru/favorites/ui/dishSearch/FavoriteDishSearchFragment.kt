/*
 * Shows the dishes matching a search text and lets the user add them to the shopping cart. The
 * text comes from the fragment arguments and reaches the view model through Koin parameters; the
 * view model starts loading by itself. The fragment then observes the view model's items, errors,
 * total price, cart flag and load state. Item clicks go from the adapter through dishClickListener
 * to addDish, whose result updates the price and shows the cart panel.
 */
package kg.kenguru.favorites.ui.dishSearch

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.favorites.R
import kg.kenguru.model.SearchDishItem

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

class FavoriteDishSearchFragment : BaseFragment(R.layout.search_favorite_dish_fragment) {

    /**
     * Declared above adapter because Kotlin initializes properties in order, and the adapter is
     * built with this listener. The view model is only reached on click.
     */
    val dishClickListener = object : OnDishClickListener<SearchDishItem> {
        override fun onItemClick(item: SearchDishItem, count: Int) {
            viewModel.addDish(item, count)
        }
    }

    /**
     * Built on first access. The searchText argument, or an empty string if it is null, is passed
     * to the view model constructor. It throws without arguments, so the fragment must come from
     * FavoriteDishSearchScreen.
     */
    private val viewModel: FavoriteDishSearchViewModel by lazy {
        getViewModel<FavoriteDishSearchViewModel> {
            parametersOf(arguments!!.getString("searchText") ?: "")
        }
    }

    private val adapter = DishAdapter(dishClickListener)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bindAdapter()

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val searchBox = requireView().findViewById<EditText>(R.id.search)
        searchBox.setText(arguments!!.getString("searchText"))

        viewModel.error.observe(this) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        viewModel.dishItems.observe(this) {
            adapter.addItems(it)
        }

        viewModel.totalPrice.observe(this) {
            requireView().findViewById<TextView>(R.id.total_price).text = it
        }

        viewModel.isItemsInCart.observe(
            this@FavoriteDishSearchFragment
        ) {
            // The panel is only made visible here, after a successful add; a false value leaves it
            // unchanged.
            if (it)
                requireView().findViewById<RelativeLayout>(R.id.shopping_cart).visibility = View.VISIBLE
        }

        val panel = requireView().findViewById<RelativeLayout>(R.id.shopping_cart)
        // Navigates to the cart flow, then selects the cart tab in the activity's bottom
        // navigation so the tab matches.
        panel.setOnClickListener {
            viewModel.onCartClick()
            val bottomNavigationView =
                requireActivity().findViewById<BottomNavigationView>(R.id.navigation)
            bottomNavigationView.selectedItemId = R.id.navigation_shopping_cart
        }

        // Drives only the progress bar and the generic error toast; other State values are
        // ignored.
        viewModel.state.observe(this@FavoriteDishSearchFragment) { state ->
            when (state) {
                State.LOADING -> loadingScreen()
                State.DATA -> dataScreen()
                State.ERROR -> errorScreen()
                else -> {
                }
            }
        }
    }

    private fun bindAdapter() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun loadingScreen() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.VISIBLE
    }

    private fun errorScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        // A generic message; the repository's own error text arrives separately through the error
        // observer.
        Toast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
    }

    private fun dataScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    /**
     * Navigation entry that puts searchText into the arguments, where the fragment and its view
     * model read it.
     */
    data class FavoriteDishSearchScreen(val searchText: String) : SupportAppScreen() {
        override fun getFragment(): FavoriteDishSearchFragment = FavoriteDishSearchFragment().apply {
                arguments = bundleOf("searchText" to searchText)
            }
        }
    }
