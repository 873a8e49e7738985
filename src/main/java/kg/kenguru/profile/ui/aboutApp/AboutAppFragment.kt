/*
 * Shows a static screen built from fragment_about_app whose only behaviour is leaving it: both the
 * toolbar's navigation icon and the back button call exit on the view model's mainRouter.
 */
package kg.kenguru.profile.ui.aboutApp

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import kg.kenguru.core.BaseFragment
import kg.kenguru.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class AboutAppFragment : BaseFragment(R.layout.fragment_about_app) {

    private val viewModel: AboutAppViewModel by viewModel()

    /**
     * Navigation entry that builds a new fragment each time it is opened.
     */
    class AboutAppScreen : SupportAppScreen() {
        override fun getFragment(): AboutAppFragment {
            return AboutAppFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { viewModel.mainRouter.exit() }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

}
