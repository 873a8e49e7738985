/*
 * Registers a Koin module for the favourites feature. The dish, restaurant and dish-search view
 * models get the repository from the container, and the core view model needs nothing.
 */
package kg.kenguru.favorites

import android.content.Context
import android.content.res.Resources
import kg.kenguru.favorites.repository.FavoritesRepository
import kg.kenguru.favorites.ui.core.FavouritesViewModel
import kg.kenguru.favorites.ui.dish.FavoritesDishViewModel
import kg.kenguru.favorites.ui.dishSearch.FavoriteDishSearchViewModel
import kg.kenguru.favorites.ui.restaurant.FavoritesRestaurantViewModel
import kg.kenguru.network.ApiService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val favouritesModule = module {
    // A factory builds a new repository each time it is requested. Context and ApiService must be
    // defined in another loaded module.
    factory { FavoritesRepository(get<Context>(), get<ApiService>()) }

    // override = true lets each definition replace an earlier one of the same type.
    viewModel(override = true) {
        FavouritesViewModel()
    }

    viewModel(override = true) {
        FavoritesDishViewModel(get<Resources>(), get<FavoritesRepository>())
    }

    viewModel(override = true) {
        FavoritesRestaurantViewModel(get<FavoritesRepository>())
    }
    // Callers must supply the category string as a parameter when resolving this view model.
    viewModel(override = true) { (category: String) ->
        FavoriteDishSearchViewModel(get<FavoritesRepository>(), category)
    }
}
