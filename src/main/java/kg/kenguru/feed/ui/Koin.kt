/*
 * Registers the feed screens' Koin bindings: one feed Cicerone whose router and navigator holder
 * are exposed under named qualifiers, a repository built anew per injection, and four view models
 * whose arguments Koin resolves by type.
 */
package kg.kenguru.feed.ui

import kg.kenguru.core.CR_FEED
import kg.kenguru.core.CR_FEED_HOLDER
import kg.kenguru.core.CR_FEED_ROUTER
import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.feed.repository.FeedRepository
import kg.kenguru.feed.ui.express.ExpressViewModel
import kg.kenguru.feed.ui.feed.FeedViewModel
import kg.kenguru.feed.ui.flow.FeedFlowViewModel
import kg.kenguru.feed.ui.map.MapViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder

val feedModule = module {
    // Feed navigation gets its own router, wrapping the main one
    single(named(CR_FEED)) {
        // Resolution fails unless another module registers a KNRouter under CR_MAIN_ROUTER.
        Cicerone.create(KNRouter(get<KNRouter>(named(CR_MAIN_ROUTER))))
    }
    // Router and holder come from the same Cicerone single, so commands sent here reach the
    // navigator set on that holder.
    single(named(CR_FEED_ROUTER)) {
        get<Cicerone<KNRouter>>(named(CR_FEED)).router
    }
    single<NavigatorHolder>(named(CR_FEED_HOLDER)) {
        get<Cicerone<KNRouter>>(named(CR_FEED)).navigatorHolder
    }

    factory {
        FeedRepository(get(), get())
    }

    viewModel {
        FeedFlowViewModel()
    }
    viewModel {
        FeedViewModel(
            get()
        )
    }
    viewModel {
        ExpressViewModel(get())
    }
    viewModel {
        MapViewModel(get(), get())
    }
}
