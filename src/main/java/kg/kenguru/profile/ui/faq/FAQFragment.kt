/*
 * Shows the FAQ layout and leaves it through the view model's mainRouter, both when the toolbar
 * navigation icon is tapped and when back is pressed.
 */
package kg.kenguru.profile.ui.faq

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import kg.kenguru.core.BaseFragment
import kg.kenguru.profile.R

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class FAQFragment : BaseFragment(R.layout.fragment_faq) {

    /**
     * Cicerone screen key that builds a new FAQFragment each time the router opens it.
     */
    class FAQScreen : SupportAppScreen() {
        override fun getFragment() = FAQFragment()
    }

    private val viewModel by viewModel<FAQViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { viewModel.mainRouter.exit() }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}
