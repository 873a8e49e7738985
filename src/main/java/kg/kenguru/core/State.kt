package kg.kenguru.core

/**
 * Status a screen reports. A variable of this type holds exactly one value at a time.
 */
enum class State {
    /**
     * Used when the screen is loading more data
     */
    LOADING,

    /**
     * Used when the screen is showing data
     */
    DATA,

    /**
     * Used when user is verified
     */
    VERIFIED,

    /**
     * Used when the screen is showing an error
     */
    ERROR
}
