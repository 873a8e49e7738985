package kg.kenguru.core

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Every screen of the app; AppActivity and the flows hand the back press to the top one.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    abstract fun onBackPressed()
}
