/*
 * Loads favorite dishes, deletes them and adds them to the cart through FavoritesRepository,
 * publishing results as LiveData that the fragment observes. Each repository call runs inside
 * launch and branches on Success or Failure, and every failure's message goes to error for
 * display. Cart and search clicks navigate through mainRouter to the matching screens.
 */
package kg.kenguru.favorites.ui.dish

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.favorites.repository.FavoritesRepository
import kg.kenguru.model.FavoriteDishItem
import kg.kenguru.model.ItemDish
import kotlinx.coroutines.launch
import timber.log.Timber

class FavoritesDishViewModel(
    private val resources: Resources,
    private val repo: FavoritesRepository
) : BaseViewModel() {

    private var _favorites = SingleLiveEvent<List<FavoriteDishItem>>()
    var favorites: SingleLiveEvent<List<FavoriteDishItem>> = _favorites

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String>  get() = _error

    private val _totalPrice = MutableLiveData<String>()
    val totalPrice: LiveData<String> get() = _totalPrice

    private val _isItemsInCart = SingleLiveEvent<Boolean>()
    val isItemsInCart: LiveData<Boolean> get() = _isItemsInCart

    fun fetchFavoriteDish() {
        launch {
            when (val result = repo.fetchFavoriteDish()) {
                is Success -> _favorites.value = result.data.data
                is Failure -> {
                    Timber.wtf("timber: FavoritesDishViewModel.fetchFavoriteDish():$result")
                    _error.value = result.error
                }
            }
        }
    }

    fun addDish(item: ItemDish, count: Int) {
        launch {
            when (val result = repo.addDish(item.id, count)) {
                is Success -> {
                    // Prefers the discounted total: if totalPriceWithDiscount is null and
                    // totalPrice is present, totalPrice is shown, and if the cart data itself is
                    // null the value becomes null.
                    _totalPrice.value = result.data.data?.totalPriceWithDiscount ?: result.data.data?.totalPrice
                    // Only ever set to true here, which is what shows the cart button.
                    _isItemsInCart.value = true
                }
                is Failure -> _error.value = result.error
            }

        }
    }

    fun deleteItem(itemId: String) {
        launch {
            when (val result = repo.deleteDishFromFavorite(itemId)) {
                is Success -> return@launch
                is Failure -> _error.value = result.error
            }
        }
    }

    fun onCartClick() {
        mainRouter.navigateTo(screens.mainShoppingCartFlow(true))
    }

    fun onSearchClick(query: String) {
        mainRouter.navigateTo(screens.favoriteDishSearch(query))
    }
}
