/*
 * Moshi maps JSON keys access and refresh onto these nullable strings.
 */
package kg.kenguru.model

import com.squareup.moshi.Json

data class Token(
    @Json(name = "access")
    val access: String? = "",
    @Json(name = "refresh")
    val refresh: String? = ""
)
