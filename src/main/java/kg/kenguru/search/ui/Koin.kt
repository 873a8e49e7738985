/*
 * Koin module for the search feature: it builds one nested Cicerone on top of the main router,
 * exposes that Cicerone's router and navigator holder under their own names, and supplies the
 * repository and the search view models.
 */
package kg.kenguru.search.ui

import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.CR_SEARCH
import kg.kenguru.core.CR_SEARCH_HOLDER
import kg.kenguru.core.CR_SEARCH_ROUTER
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.search.repository.SearchRepository
import kg.kenguru.search.ui.flow.SearchFlowViewModel
import kg.kenguru.search.ui.main.SearchMainViewModel
import kg.kenguru.search.ui.search.SearchViewModel
import kg.kenguru.search.ui.search.category.CategorySearchViewModel
import kg.kenguru.search.ui.search.dish.DishSearchViewModel
import kg.kenguru.search.ui.search.place.PlaceSearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone

val searchModule = module {
    single(named(CR_SEARCH)) {
        // The router registered under CR_MAIN_ROUTER must be defined in another loaded module, or
        // resolving this fails.
        Cicerone.create(KNRouter(get<KNRouter>(named(CR_MAIN_ROUTER))))
    }
    single(named(CR_SEARCH_ROUTER)) {
        // Router and holder come from the same singleton Cicerone, so they always pair.
        get<Cicerone<KNRouter>>(named(CR_SEARCH)).router
    }
    single(named(CR_SEARCH_HOLDER)) {
        get<Cicerone<KNRouter>>(named(CR_SEARCH)).navigatorHolder
    }
    // factory, so each injection gets a new repository.
    factory { SearchRepository(get(), get()) }
    // Callers must pass restaurantId as an injection parameter.
    viewModel { (restaurantId: Int) ->
        SearchFlowViewModel(restaurantId)
    }
    viewModel { SearchMainViewModel(get()) }
    viewModel { DishSearchViewModel(get()) }
    viewModel { CategorySearchViewModel(get()) }
    viewModel { PlaceSearchViewModel(get()) }
    // The query string is likewise a required injection parameter.
    viewModel { (query: String) -> SearchViewModel(query) }
}
