/*
 * Loads typefaces from app assets into FontReplacer's shared fields, then installs them as the
 * platform's sans-serif family. The setters do not depend on each other. applyFont first validates
 * and fills any unset weight with the default. It then builds a map from family name to typeface
 * and writes it into the static Typeface field sSystemFontMap through reflection.
 */
package kg.kenguru.font

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import java.util.HashMap

class ReplacerImpl(private val context: Context) : Replacer {

    override fun setDefaultFont(defaultFontAsset: String) {
        FontReplacer.defaultFont = Typeface.createFromAsset(context.assets, defaultFontAsset)
    }

    override fun setBlackFont(blackFontAsset: String) {
        FontReplacer.blackFont = Typeface.createFromAsset(context.assets, blackFontAsset)
    }

    override fun setThinFont(thinFontAsset: String) {
        FontReplacer.thinFont = Typeface.createFromAsset(context.assets, thinFontAsset)
    }

    override fun setMediumFont(mediumFontAsset: String) {
        FontReplacer.mediumFont = Typeface.createFromAsset(context.assets, mediumFontAsset)
    }

    override fun setLightFont(lightFontAsset: String) {
        FontReplacer.lightFont = Typeface.createFromAsset(context.assets, lightFontAsset)
    }

    override fun applyFont() {
        // Returns early without touching the system map when no default font was set.
        if (!validateDefaultFont()) {
            Log.e("Cannot set custom font", "at least default font must be set")
            return
        }

        val systemFonts = HashMap<String, Typeface>()
        // None of these !! can fail, because validation has just replaced every null weight with
        // the default.
        systemFonts["sans-serif"] = FontReplacer.defaultFont!!
        systemFonts["sans-serif-black"] = FontReplacer.blackFont!!
        systemFonts["sans-serif-light"] = FontReplacer.lightFont!!
        systemFonts["sans-serif-thin"] = FontReplacer.thinFont!!
        systemFonts["sans-serif-medium"] = FontReplacer.mediumFont!!

        // Swap the system font map through reflection
        try {
            val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
            field.isAccessible = true
            // The field is static, so the receiver is null; the whole map is replaced, so no
            // family name outside these five remains in it.
            field.set(null, systemFonts)
            field.isAccessible = false
        } catch (e: Exception) {
        }

    }

    /**
     * Besides checking, writes defaultFont into every unset weight, so a later setter call can
     * still override that weight.
     */
    private fun validateDefaultFont(): Boolean {
        if (FontReplacer.defaultFont == null) {
            return false
        }

        if (FontReplacer.blackFont == null) {
            FontReplacer.blackFont = FontReplacer.defaultFont
        }
        if (FontReplacer.thinFont == null) {
            FontReplacer.thinFont = FontReplacer.defaultFont
        }

        if (FontReplacer.lightFont == null) {
            FontReplacer.lightFont = FontReplacer.defaultFont
        }

        if (FontReplacer.mediumFont == null) {
            FontReplacer.mediumFont = FontReplacer.defaultFont
        }

        return true
    }
}
