/*
 * Moshi-mapped reply with a success flag and optional data, null by default.
 */
package kg.kenguru.model

import com.squareup.moshi.Json

data class AuthResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "data")
    val data: Data? = null
)
