/*
 * Holds the typefaces shared across the app; Build returns a Replacer that fills and applies them.
 */
package kg.kenguru.font

import android.content.Context
import android.graphics.Typeface

object FontReplacer {
    var defaultFont: Typeface? = null
    var blackFont: Typeface? = null
    var thinFont: Typeface? = null
    var lightFont: Typeface? = null
    var mediumFont: Typeface? = null

    fun Build(context: Context) :  Replacer= ReplacerImpl(context)
}
