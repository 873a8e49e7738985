/*
 * Adds no members of its own; FAQFragment only uses the mainRouter it inherits.
 */
package kg.kenguru.profile.ui.faq

import kg.kenguru.core.BaseViewModel

class FAQViewModel : BaseViewModel()
