package kg.kenguru.core.navigation

import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.Screen

/**
 * A Cicerone router that knows the router of the flow it lives in, and hands results back to
 * the screen that waits for them.
 */
class KNRouter(val parent: KNRouter?) : Router() {
    private val resultListeners = mutableMapOf<Int, (Any) -> Unit>()

    /** Leaves this flow. */
    fun finishFlow() {
        parent?.exit()
    }

    /** Makes [screen] the only screen of the parent flow. */
    fun newRootFlow(screen: Screen) {
        parent?.newRootScreen(screen)
    }

    fun setResultListener(resultCode: Int, listener: (Any) -> Unit) {
        resultListeners[resultCode] = listener
    }

    fun exitWithResult(resultCode: Int, result: Any) {
        exit()
        resultListeners[resultCode]?.invoke(result)
    }
}
