/*
 * Holds an access token and a refresh token, either possibly null.
 */
package kg.kenguru.core.account

data class Account(
    val access: String?,
    val refresh: String?
)
