/*
 * Each setter loads one asset font per weight; applyFont needs at least setDefaultFont first.
 */
package kg.kenguru.font

interface Replacer {
    fun setDefaultFont(defaultFontAsset: String)

    fun setBlackFont(blackFontAsset: String)

    fun setThinFont(thinFontAsset: String)

    fun setMediumFont(mediumFontAsset: String)

    fun setLightFont(lightFontAsset: String)

    fun applyFont()
}
