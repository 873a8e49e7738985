package kg.kenguru.main

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/**
 * The main flow's navigator: the tab flows stack up in it; leaving its root leaves the main flow.
 */
open class MainNavigator(activity: FragmentActivity, fragmentManager: FragmentManager, containerId: Int) :
    SupportAppNavigator(activity, fragmentManager, containerId) {

    /** The key of the screen on top of the stack, or null when only the root is left. */
    fun topScreenName(): String? = localStackCopy.lastOrNull()
}
