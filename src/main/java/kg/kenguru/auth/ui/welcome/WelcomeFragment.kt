/*
 * Shows the welcome layout and hands both the login button and the back press to WelcomeViewModel,
 * which does all the navigation; WelcomeScreen lets a router open a fresh fragment.
 */
package kg.kenguru.auth.ui.welcome

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import kg.kenguru.auth.R
import kg.kenguru.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The first screen of the auth flow; it leads to the phone entry.
 * @see [WelcomeViewModel]
 */
internal class WelcomeFragment : BaseFragment(R.layout.welcome_fragment) {

    /**
     * Lazy, so the view model is fetched on the first click or back press, when the fragment is
     * attached.
     */
    private val viewModel by lazy { getViewModel<WelcomeViewModel>() }

    class WelcomeScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = WelcomeFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.login_btn).setOnClickListener { viewModel.clickLogin() }
    }

    /**
     * Back does not pop anything here; exit goes to the view model's router, which
     * WelcomeViewModel sets to the auth router.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }
}
