/*
 * Holds a phone and an optional Token, bound to the JSON keys phone and token through Moshi.
 */
package kg.kenguru.model

import com.squareup.moshi.Json

data class Data(
    @Json(name = "phone")
    val phone: String = "",

    @Json(name = "token")
    val token: Token? = null
)
