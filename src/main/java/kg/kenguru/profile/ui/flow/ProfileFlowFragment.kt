/*
 * Hosts the profile flow by supplying the navigator holder registered under CR_PROFILE_HOLDER, and
 * forwards lifecycle and exit events to ProfileFlowViewModel.
 */
package kg.kenguru.profile.ui.flow

import android.os.Bundle

import androidx.core.os.bundleOf

import kg.kenguru.FlowFragment
import kg.kenguru.core.CR_PROFILE_HOLDER
import kg.kenguru.profile.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ProfileFlowFragment : FlowFragment(R.layout.flow_fragment) {
    /**
     * Stays false until the first onActivityCreated, so the start screen is set up only once per
     * fragment instance.
     */
    private var created = false

    data class ProfileFlowScreen(val reselected: Boolean = false) : SupportAppScreen() {
        override fun getFragment() = ProfileFlowFragment().apply {
            arguments = bundleOf("reselected" to reselected)
        }
    }

    private val viewModel by viewModel<ProfileFlowViewModel>()

    override val navigatorHolder: NavigatorHolder by inject(named(CR_PROFILE_HOLDER))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first call always runs start, even when reselected is true. Later calls reset to a
        // new root only if the arguments carry reselected=true.
        if (!created) viewModel.start()
        else if (arguments!!.getBoolean("reselected", false)) viewModel.reselected()
        created = true
    }

    override fun onExit() {
        viewModel.exit()
    }
}
