/*
 * Builds a Koin module in which each PlaceRepository request gets a new instance. Each view model
 * here except the recommendation one needs a String id passed as a parameter when it is injected.
 */
package kg.kenguru.restaurant

import kg.kenguru.restaurant.repository.PlaceRepository
import kg.kenguru.restaurant.ui.core.PlaceViewModel
import kg.kenguru.restaurant.ui.recommendation.RecommendationViewModel
import kg.kenguru.restaurant.ui.restaurants.PlacesViewModel
import kg.kenguru.restaurant.ui.search.PlaceSearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val placeModule : Module = module {
    factory { PlaceRepository(get(), get()) }

    // The destructured id must be supplied by the caller's parameters, and override = true lets
    // this definition replace an earlier one for the same type.
    viewModel(override = true) { (placeId : String) ->
        PlaceViewModel(placeId, get(), get())
    }

    viewModel(override = true) { (cooperateId : String) ->
        PlacesViewModel(cooperateId)
    }

    viewModel(override = true) { (cooperateId : String) ->
        PlaceSearchViewModel(cooperateId, get())
    }

    viewModel(override = true) { RecommendationViewModel(get()) }
}
