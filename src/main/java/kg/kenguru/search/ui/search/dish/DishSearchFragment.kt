/*
 * Shows dish search results and a cart banner, driven by DishSearchViewModel. Queries arrive
 * through onItemSearch and reach the view model only while the fragment is visible. The view
 * model's LiveData then feed the adapter, the cart banner and total, the bottom navigation tab and
 * the progress bar. Dish choices made in the adapter's dialog come back through dishClickListener
 * to addDish. Cart taps from the dialog and from the banner both go to onCartClick.
 */
package kg.kenguru.search.ui.search.dish

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.model.SearchDishItem
import kg.kenguru.search.R
import kg.kenguru.search.ui.search.ItemClickListener
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DishSearchFragment : BaseFragment(R.layout.search_dish_fragment), ItemClickListener {

    /**
     * This object is built at construction time but only touches viewModel when a callback fires.
     * The lazy delegate below makes that possible without resolving the view model early.
     */
    val dishClickListener: OnDishClickListener<SearchDishItem> = object : OnDishClickListener<SearchDishItem> {
        override fun onItemClick(item: SearchDishItem, count: Int) {
            viewModel.addDish(item, count)
        }

        override fun onShopCartClick() {
            viewModel.onCartClick()
        }
    }

    private val viewModel: DishSearchViewModel by lazy {
        getViewModel<DishSearchViewModel>()
    }

    /**
     * Created with the fragment and kept as a field, so the same adapter outlives any one view.
     * bindAdapter attaches it to the RecyclerView.
     */
    private val adapter = DishAdapter(listener = dishClickListener)

    companion object {
        fun newInstance(): DishSearchFragment {
            val arguments = Bundle()
            val fragment = DishSearchFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindAdapter()
        viewModel.apply {
            // This toast shows the view model's own message. errorScreen shows a separate generic
            // message when state turns ERROR.
            error.observe(viewLifecycleOwner, Observer {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            })
            dishItems.observe(viewLifecycleOwner, Observer {
                adapter.addItems(it)
            })
            updateDishItems.observe(viewLifecycleOwner, Observer { adapter.updateItems(it) })
            // Only a true value shows the banner, and false leaves its visibility as it was.
            isItemsInCart.observe(viewLifecycleOwner, Observer {
                if (it) requireView().findViewById<RelativeLayout>(R.id.shopping_cart).visibility = View.VISIBLE
            })
            totalPrice.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<TextView>(R.id.total_price).text = it
            })
        }

        requireView().findViewById<RelativeLayout>(R.id.shopping_cart).setOnClickListener {
            viewModel.onCartClick()
        }

        viewModel.navigateToCart.observe(viewLifecycleOwner, Observer {
            // activity!! requires the fragment to be attached. True selects the cart tab and false
            // the search tab, so the activity's bottom navigation handles the switch.
            val navigation = activity!!.findViewById<BottomNavigationView>(R.id.navigation)
            if (it) {
                navigation.selectedItemId = R.id.navigation_shopping_cart
            } else {
                navigation.selectedItemId = R.id.navigation_search
            }
        })
        viewModel.state.observe(viewLifecycleOwner, Observer {
            // A null state throws here, and any State other than the three listed leaves the
            // screen unchanged.
            when (it!!) {
                State.LOADING -> loadingScreen()
                State.DATA -> dataScreen()
                State.ERROR -> errorScreen()
                else -> {}
            }
        })
    }

    private fun bindAdapter() {
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onItemSearch(query: String) {
        // A query sent while this fragment is not visible is dropped, not queued.
        if (isVisible)
            viewModel.search(query)

    }

    private fun loadingScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    private fun errorScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        Toast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
    }

    private fun dataScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    /**
     * Back presses are handed to the view model instead of being handled here.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }
}
