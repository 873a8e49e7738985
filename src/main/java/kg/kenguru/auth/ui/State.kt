/*
 * Steps of an authentication request that the UI reacts to.
 */
package kg.kenguru.auth.ui

internal enum class State {
    LOADING, DATA, VERIFIED, ERROR
}
