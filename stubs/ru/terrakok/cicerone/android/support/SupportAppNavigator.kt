// Stand-in for Cicerone 5's fragment navigator (see stubs/ru/terrakok/cicerone/Cicerone.kt):
// each command becomes a real fragment transaction in one container.
package ru.terrakok.cicerone.android.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.util.LinkedList
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

abstract class SupportAppScreen : Screen() {
    open fun getFragment(): Fragment? = null
}

open class SupportAppNavigator(
    protected val activity: FragmentActivity,
    private val manager: FragmentManager?,
    protected val containerId: Int
) : Navigator {

    constructor(activity: FragmentActivity, containerId: Int) : this(activity, null, containerId)

    protected val fragmentManager: FragmentManager get() = manager ?: activity.supportFragmentManager

    /** The keys of the screens above the root, as the fragment back stack holds them. */
    protected var localStackCopy = LinkedList<String>()

    override fun applyCommands(commands: Array<out Command>) {
        fragmentManager.executePendingTransactions()
        localStackCopy = LinkedList((0 until fragmentManager.backStackEntryCount).map {
            fragmentManager.getBackStackEntryAt(it).name ?: ""
        })
        commands.forEach { applyCommand(it) }
    }

    protected open fun applyCommand(command: Command) {
        // Every screen is taken as a fragment screen here, while Cicerone's navigator also starts
        // an activity for a screen that gives an activity intent.
        when (command) {
            is Forward -> show(command, command.screen as SupportAppScreen, true)
            is Replace -> {
                val stacked = localStackCopy.isNotEmpty()
                if (stacked) {
                    fragmentManager.popBackStack()
                    localStackCopy.removeLast()
                }
                show(command, command.screen as SupportAppScreen, stacked)
            }
            is Back -> if (localStackCopy.isNotEmpty()) {
                fragmentManager.popBackStack()
                localStackCopy.removeLast()
            } else activityBack()
            is BackTo -> backTo(command.screen)
        }
    }

    private fun show(command: Command, screen: SupportAppScreen, addToBackStack: Boolean) {
        // A null fragment silently skips the command here, while Cicerone throws and names the
        // screen it can't create.
        val fragment = screen.getFragment() ?: return
        val transaction = fragmentManager.beginTransaction()
        setupFragmentTransaction(command, fragmentManager.findFragmentById(containerId), fragment, transaction)
        transaction.replace(containerId, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(screen.screenKey)
            localStackCopy.add(screen.screenKey)
        }
        transaction.commit()
    }

    private fun backTo(screen: Screen?) {
        val index = screen?.let { localStackCopy.indexOf(it.screenKey) } ?: -1
        if (index < 0) {
            if (localStackCopy.isNotEmpty()) fragmentManager.popBackStack(localStackCopy.first, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            localStackCopy.clear()
        } else {
            fragmentManager.popBackStack(localStackCopy[index], 0)
            while (localStackCopy.size > index + 1) localStackCopy.removeLast()
        }
    }

    protected open fun activityBack() {
        activity.finish()
    }

    protected open fun setupFragmentTransaction(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction
    ) {
    }
}
