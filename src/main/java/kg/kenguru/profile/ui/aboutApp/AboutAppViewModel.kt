/*
 * Declares a view model with no members beyond those of BaseViewModel.
 */
package kg.kenguru.profile.ui.aboutApp

import kg.kenguru.core.BaseViewModel

class AboutAppViewModel : BaseViewModel()
