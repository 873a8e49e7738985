package kg.kenguru.core

import androidx.fragment.app.Fragment

/**
 * Returns null when there is no current fragment.
 */
interface IAppActivity {
    fun getCurrentFragment(): Fragment?
}
