/*
 * Hosts the favourites screen, a two-tab pager whose pages and tab titles come from PagerAdapter.
 * The pager and tabs are wired up once the activity is created. Back navigation goes through the
 * view model's main router. FavouritesScreen is the Cicerone screen that creates this fragment.
 */
package kg.kenguru.favorites.ui.core

import android.os.Bundle

import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.google.android.material.tabs.TabLayout

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.view.LockViewPager
import kg.kenguru.favorites.R

import ru.terrakok.cicerone.android.support.SupportAppScreen

class FavouritesFragment : BaseFragment(R.layout.favourites_fragment) {

    private val viewModel: FavouritesViewModel by lazy {
        getViewModel<FavouritesViewModel>()
    }

    /**
     * Built lazily with the child fragment manager, so the pages are nested inside this fragment.
     */
    private val adapter: PagerAdapter by lazy {
        PagerAdapter(activity!!, childFragmentManager)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<LockViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<LockViewPager>(R.id.viewPager).currentItem = 0
        // setupWithViewPager builds one tab per page, titled by getPageTitle, and keeps the
        // selected tab and the visible page in sync.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById<LockViewPager>(R.id.viewPager))
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    class FavouritesScreen : SupportAppScreen() {
        override fun getFragment(): FavouritesFragment {
            val fragment = FavouritesFragment()
            val args = bundleOf()

            return fragment.apply {
                arguments = args
            }
        }
    }
}
