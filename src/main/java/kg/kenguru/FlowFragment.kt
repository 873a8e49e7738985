package kg.kenguru

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kg.kenguru.core.BaseFragment
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/**
 * A screen that holds a stack of its own screens in its `container`, driven by its router while
 * it is resumed. Back goes to the top child; leaving the flow's root calls onExit.
 */
abstract class FlowFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {

    abstract val navigatorHolder: NavigatorHolder

    open val navigator: SupportAppNavigator by lazy {
        object : SupportAppNavigator(requireActivity(), childFragmentManager, R.id.container) {
            override fun activityBack() {
                onExit()
            }
        }
    }

    val currentFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.container)

    override fun onResume() {
        super.onResume()
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    open fun onExit() {}

    open fun getActiveOrders() {}

    override fun onBackPressed() {
        (currentFragment as? BaseFragment)?.onBackPressed() ?: onExit()
    }
}
