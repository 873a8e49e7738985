package kg.kenguru.cart.ui.core

import kg.kenguru.core.BaseViewModel

/**
 * @see [ShoppingCartFragment]
 */
class ShoppingCartViewModel : BaseViewModel()
