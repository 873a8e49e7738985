/*
 * Loads the user's favorite restaurants from the repository inside a coroutine and publishes the
 * places through a live event. A failure is only logged, so observers get nothing. A tap on a
 * restaurant becomes navigation to that place's screen.
 */
package kg.kenguru.favorites.ui.restaurant

import androidx.lifecycle.LiveData

import kg.kenguru.core.BaseCoreViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.favorites.repository.FavoritesRepository
import kg.kenguru.model.Place

import kotlinx.coroutines.launch

import timber.log.Timber

class FavoritesRestaurantViewModel(
    private val repo: FavoritesRepository

) : BaseCoreViewModel() {

    /**
     * The mutable source stays private, and observers read it only through favorites.
     */
    private var _favorites = SingleLiveEvent<List<Place>>()
    var favorites: LiveData<List<Place>> = _favorites

    fun fetchFavorites() {
        launch {
            val result = repo.fetchFavoriteRestaurant()
            if (result is Success) {
                // Only the places list nested in the success payload is published.
                _favorites.value = result.data.data.places
            } else if (result is Failure) {
                Timber.wtf("timber: FeedViewModel.fetchFeed():$result")
            }
        }
    }

    fun onRestaurantClick(place: Place) {
        // A place with no id navigates using "0" rather than failing.
        val id = place.id ?: "0"
        mainRouter.navigateTo(screens.place(id))
    }
}
