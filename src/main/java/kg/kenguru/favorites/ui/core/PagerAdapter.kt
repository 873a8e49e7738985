/*
 * Supplies the two favourites pages. Position 0 is restaurants and every other position is dishes,
 * and the tab titles follow the same split.
 */
package kg.kenguru.favorites.ui.core

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kg.kenguru.core.BaseFragment
import kg.kenguru.favorites.R
import kg.kenguru.favorites.ui.dish.FavoritesDishFragment
import kg.kenguru.favorites.ui.restaurant.FavoritesRestaurantFragment

class PagerAdapter(
    val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {
    /**
     * Holds the last fragment created for each position; its size matches getCount.
     */
    val fragments: Array<BaseFragment?> = arrayOfNulls(2)

    /**
     * FragmentPagerAdapter calls this when its fragment manager has no page for the position yet,
     * so an entry may be overwritten by a newer instance.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: BaseFragment = if (position == 0) FavoritesRestaurantFragment() else FavoritesDishFragment()
        fragments[position] = fragment
        return fragment
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) context.getString(R.string.favourites_restaurants)
        else context.getString(R.string.favourites_meals)
    }
}
