package kg.kenguru.feed.ui.flow

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kg.kenguru.FlowFragment
import kg.kenguru.core.CR_FEED_HOLDER
import kg.kenguru.feed.R
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen

class FeedFlowFragment : FlowFragment(R.layout.flow_fragment) {
    private val qualifier = named(CR_FEED_HOLDER)
    override val navigatorHolder: NavigatorHolder by lazy {
        getKoin().rootScope.get(NavigatorHolder::class, qualifier, null)
    }
    private val viewModel: FeedFlowViewModel by lazy {
        getViewModel(FeedFlowViewModel::class, null, null)
    }
    /**
     * Kept on the instance only, so a new instance after process restart starts with false.
     */
    private var created = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // First creation opens the feed, unless restored screens came back with the saved state; a
        // later one resets it only when the tab was reselected
        if (!created) {
            if (savedInstanceState == null) viewModel.start()
        } else if (requireArguments().getBoolean("reselected", false)) {
            viewModel.reselected()
        }
        created = true
    }

    override fun onExit() {
        viewModel.exit()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        // Forward menu visibility to the current child only once attached; this can be called
        // before the fragment is added.
        super.setMenuVisibility(menuVisible)
        if (isAdded)
            currentFragment?.setMenuVisibility(menuVisible)
    }

    /**
     * Equality follows the reselected flag, which reaches onActivityCreated through the arguments.
     */
    data class FeedFlowScreen(val reselected: Boolean = false) : SupportAppScreen() {
        override fun getFragment() =
            FeedFlowFragment().apply {
                // Key must match the one read in onActivityCreated.
                arguments = bundleOf("reselected" to reselected)
            }
    }
}
