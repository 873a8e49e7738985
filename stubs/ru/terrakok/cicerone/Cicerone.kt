// Stand-in for the Cicerone 5 navigation library (ru.terrakok.cicerone), which is not served in
// this package: only the members the app calls, doing the real work.
package ru.terrakok.cicerone

import android.os.Handler
import android.os.Looper

import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

/** A named place to navigate to. */
abstract class Screen {
    open val screenKey: String get() = javaClass.canonicalName ?: javaClass.name
}

/** Applies navigation commands to the UI. */
interface Navigator {
    fun applyCommands(commands: Array<out Command>)
}

/** Attaches a navigator between resume and pause. */
interface NavigatorHolder {
    fun setNavigator(navigator: Navigator)
    fun removeNavigator()
}

/** Keeps the commands issued while no navigator is set and hands them on once one is. */
class CommandBuffer : NavigatorHolder {
    private var navigator: Navigator? = null
    private val pending = mutableListOf<Array<out Command>>()

    override fun setNavigator(navigator: Navigator) {
        this.navigator = navigator
        while (pending.isNotEmpty() && this.navigator != null) navigator.applyCommands(pending.removeAt(0))
    }

    override fun removeNavigator() {
        navigator = null
    }

    /** Commands issued off the main thread are handed to it, where fragments can be changed. */
    fun executeCommands(commands: Array<out Command>) {
        if (Looper.myLooper() != Looper.getMainLooper()) Handler(Looper.getMainLooper()).post { executeCommands(commands) }
        else navigator?.applyCommands(commands) ?: pending.add(commands)
    }
}

abstract class BaseRouter {
    internal val commandBuffer = CommandBuffer()

    protected fun executeCommands(vararg commands: Command) = commandBuffer.executeCommands(commands)
}

open class Router : BaseRouter() {
    open fun navigateTo(screen: Screen) = executeCommands(Forward(screen))

    open fun newRootScreen(screen: Screen) = executeCommands(BackTo(null), Replace(screen))

    open fun replaceScreen(screen: Screen) = executeCommands(Replace(screen))

    /** Back to [screen] in the stack, or to the root when it is null or not there. */
    open fun backTo(screen: Screen?) = executeCommands(BackTo(screen))

    open fun exit() = executeCommands(Back())
}

class Cicerone<T : BaseRouter> private constructor(val router: T) {
    val navigatorHolder: NavigatorHolder get() = router.commandBuffer

    companion object {
        @JvmStatic
        fun <T : BaseRouter> create(router: T): Cicerone<T> = Cicerone(router)
    }
}
