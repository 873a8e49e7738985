/*
 * Shows the user's favorite dishes in a vertical list and forwards row actions to
 * FavoritesDishViewModel. Once the activity is created, it asks the view model to fetch favorites
 * and wires up the adapter. It then observes errors, favorites, cart state and total price to
 * update toasts, the list and the cart button. Row callbacks reach the view model through one
 * listener object handed to the adapter, while swiping a row removes it from the adapter by
 * position.
 */
package kg.kenguru.favorites.ui.dish

import android.os.Bundle
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.view.SwipeToDeleteCallback
import kg.kenguru.favorites.R
import kg.kenguru.model.ItemDish
import kotlinx.android.synthetic.main.favourites_dish_fragment.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoritesDishFragment : BaseFragment(R.layout.favourites_dish_fragment) {

    /**
     * Resolved lazily by Koin, so the listener's calls reach the same instance the fragment
     * observes.
     */
    private val viewModel by viewModel<FavoritesDishViewModel>()

    val listener: OnDishItemClickListener = object : OnDishItemClickListener {

        override fun onItemDelete(itemId: String) {
            viewModel.deleteItem(itemId)
        }

        override fun onItemAddToCart(item: ItemDish, count: Int) {
            viewModel.addDish(item, count)
        }

        override fun onItemSearch(query: String) {
            viewModel.onSearchClick(query)
        }
    }

    /**
     * Must stay below listener, because property initializers run top to bottom and moving this up
     * would pass null as the listener.
     */
    private val adapter = FavoriteDishAdapter(listener)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.fetchFavoriteDish()

        bindPostAdapter()
        viewModel.error.observe(this, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        viewModel.favorites.observe(this, Observer {
            adapter.addItems(it)
        })
        // Only a true value shows the cart button; false leaves its visibility as it was.
        viewModel.isItemsInCart.observe(this, Observer {
            when (it) {
                true -> requireView().shopping_cart.visibility = VISIBLE
            }
        })
        viewModel.totalPrice.observe(this, Observer {
            requireView().total_price.text = it
        })
        requireView().shopping_cart.setOnClickListener {
            viewModel.onCartClick()
        }

        enableSwipeToDelete()
    }

    override fun onBackPressed() {
        viewModel.exit()
    }

    private fun bindPostAdapter() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().recyclerView.layoutManager = layoutManager
        requireView().recyclerView.adapter = adapter
    }

    private fun enableSwipeToDelete() {
        val swipeHandler = object : SwipeToDeleteCallback(context!!) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position at swipe time tells removeItem which row to drop.
                val position = viewHolder.adapterPosition
                adapter.removeItem(position)
            }
        }
        val itemTouchhelper = ItemTouchHelper(swipeHandler)
        itemTouchhelper.attachToRecyclerView(requireView().recyclerView)
    }
}
