/*
 * Shows the partner choice screen, where two text buttons hand the tap to BecomePartnerViewModel,
 * which opens the restaurateur or driver sign-up screen. Both the toolbar arrow and the back press
 * leave through the view model's main router.
 */
package kg.kenguru.profile.ui.becomePartner

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel

import kg.kenguru.core.BaseFragment
import kg.kenguru.profile.R

import ru.terrakok.cicerone.android.support.SupportAppScreen

class BecomePartnerFragment : BaseFragment(R.layout.become_partner) {
    private val viewModel: BecomePartnerViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onBackPressed() }
        requireView().findViewById<TextView>(R.id.become_store_partner).setOnClickListener {
            viewModel.clickBecomeRestaurateur()
        }
        requireView().findViewById<TextView>(R.id.become_driver_partner).setOnClickListener {
            viewModel.clickBecomeDriver()
        }
    }

    /**
     * Cicerone screen key that builds a new fragment each time the router navigates to it.
     */
    object BecomePartnerScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = BecomePartnerFragment()
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}
