package kg.kenguru.domain

import org.koin.dsl.module

/**
 * Registers both favorite use cases as factories, so each injection builds a new instance from the
 * resolved ApiService.
 */
val domainModule = module {
    factory { FavoritePlaceStateUseCase(get()) }
    factory { FavoriteDishStateUseCase(get()) }
}
