/*
 * Adds no state of its own; the fragment uses its inherited mainRouter.
 */
package kg.kenguru.favorites.ui.core

import kg.kenguru.core.BaseViewModel

class FavouritesViewModel : BaseViewModel()
