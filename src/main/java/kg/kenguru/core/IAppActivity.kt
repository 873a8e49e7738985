/*
 * Lets callers ask an activity which fragment it currently shows, possibly none.
 */
package kg.kenguru.core

import androidx.fragment.app.Fragment

interface IAppActivity {
    val currentFragment: Fragment?
}
