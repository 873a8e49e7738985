/*
 * Holds app-wide constant values: string keys for injected settings and navigation objects,
 * request and result codes, notification extra keys, a default map position and address, and a
 * rating step size.
 */
package kg.kenguru.core

val KOIN_BASE_URL = "base_url"
val KOIN_VERSION_NAME = "version_name"
val KOIN_SERVER_URL = "server_url"

/**
 * The system property that points the app at another backend (its base URL, ending in "/").
 */
val SERVER_SETTING = "kenguru.server"

val BASE_URL = ""
/**
 * Each navigation flow below uses three names, its base name plus _holder and _router variants; a
 * new flow should follow the same pattern so its keys stay distinct from the others.
 */
val CR_APP = "cicerone_app"
val CR_APP_HOLDER = "cicerone_app_holder"
val CR_APP_ROUTER = "cicerone_app_router"

val CR_FEED = "cicerone_feed"
val CR_FEED_HOLDER = "cicerone_feed_holder"
val CR_FEED_ROUTER = "cicerone_feed_router"

val CR_PROFILE = "cicerone_profile"
val CR_PROFILE_HOLDER = "cicerone_profile_holder"
val CR_PROFILE_ROUTER = "cicerone_profile_router"

val CR_SHOPPING_CART = "cicerone_shopping_cart"
val CR_SHOPPING_CART_HOLDER = "cicerone_shopping_cart_holder"
val CR_SHOPPING_CART_ROUTER = "cicerone_shopping_cart_router"

val CR_SEARCH = "cicerone_search"
val CR_SEARCH_HOLDER = "cicerone_search_holder"
val CR_SEARCH_ROUTER = "cicerone_search_router"

val CR_MAIN = "cicerone_main"
val CR_MAIN_HOLDER = "cicerone_main_holder"
val CR_MAIN_ROUTER = "cicerone_main_router"

val CR_AUTH = "cicerone_auth"
val CR_AUTH_HOLDER = "cicerone_auth_holder"
val CR_AUTH_ROUTER = "cicerone_auth_router"


val REQUEST_USER_LOCATION_CHECK_SETTINGS = 1

val DEFAULT_LAT = 42.882004
val DEFAULT_LNG = 74.582748
val DEFAULT_ADDRESS = "Бишкек"

val MAP_API_KEY = "YOUR_MAP_API_KEY"

/**
 * These result codes must stay distinct from one another and from other request codes so a
 * returned result can be matched to its request.
 */
val ROUTER_RESULT_MAP_CODE = 100
val ROUTER_RESULT_SEARCH_IN_PLACE_CODE = 101
val ROUTER_RESULT_SHOPING_HISTORY = 102

val NOTIF_ORDER_ID = "orderId"
val NOTIF_COMMENTS = "comments"
val NOTIF_ACTION_TYPE = "actionType"

val RATING_STEP_SIZE = 0.25F
