package kg.kenguru.search.ui.search

import android.content.res.Resources

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import kg.kenguru.search.R
import kg.kenguru.search.ui.search.category.CategorySearchFragment
import kg.kenguru.search.ui.search.dish.DishSearchFragment
import kg.kenguru.search.ui.search.place.PlaceSearchFragment

class SearchTabAdapter(
    resources: Resources,
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    /**
     * createFragment returns these same instances, so the fragments the search field reaches are
     * the ones on the pager. A pager on a re-created view keeps the fragments it restored, tagged
     * "f" plus the position, so those are taken here. Their order must match titles.
     */
    val tabList: List<Fragment> = listOf(
        fm.findFragmentByTag("f0") ?: PlaceSearchFragment.newInstance(),
        fm.findFragmentByTag("f1") ?: DishSearchFragment.newInstance(),
        fm.findFragmentByTag("f2") ?: CategorySearchFragment.newInstance(),
    )

    /**
     * TabLayoutMediator reads titles by pager position, so each index here names the tabList entry
     * at that index.
     */
    val titles = listOf(
        resources.getString(R.string.search_restaurants),
        resources.getString(R.string.search_dishes),
        resources.getString(R.string.search_categories),
    )

    override fun getItemCount() = tabList.size

    override fun createFragment(position: Int): Fragment {
        return tabList[position]
    }
}
