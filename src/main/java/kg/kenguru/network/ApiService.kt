/*
 * Declares the backend endpoints as Retrofit suspend functions with paths relative to ApiFactory's
 * base URL. Functions returning a model type get the body decoded by Moshi and throw on a non-2xx
 * reply. Functions returning Response hand back the status and body, so callers must check success
 * themselves. Path arguments fill the {placeholders}, Query arguments append limit and offset for
 * paging, and Map or model bodies are written as JSON objects.
 */
package kg.kenguru.network

import kg.kenguru.model.AuthResponse
import kg.kenguru.model.BannerResponse
import kg.kenguru.model.CartItem
import kg.kenguru.model.CurrentOrderResponse
import kg.kenguru.model.DiscountRes
import kg.kenguru.model.FavoriteDish
import kg.kenguru.model.FavoriteItem
import kg.kenguru.model.InfoItem
import kg.kenguru.model.LocationHistory
import kg.kenguru.model.LocationItem
import kg.kenguru.model.LotteryResponse
import kg.kenguru.model.MenuItem
import kg.kenguru.model.OrderHistoryItem
import kg.kenguru.model.OrderItem
import kg.kenguru.model.PaymentObjectResponse
import kg.kenguru.model.PrimaryResponse
import kg.kenguru.model.Profile
import kg.kenguru.model.ProfileItem
import kg.kenguru.model.RecommendationItem
import kg.kenguru.model.RecommendationResponse
import kg.kenguru.model.RestaurantItem
import kg.kenguru.model.Restaurants
import kg.kenguru.model.RuleItem
import kg.kenguru.model.SavedCardObjectResponse
import kg.kenguru.model.Search
import kg.kenguru.model.SearchDish
import kg.kenguru.model.SearchPlace
import kg.kenguru.model.SearchTag
import kg.kenguru.model.StoreResponse
import kg.kenguru.model.TrackingResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("banners")
    suspend fun getBanner(): BannerResponse

    @GET("profile")
    suspend fun getProfile(): ProfileItem

    /**
     * No return type, so the caller only learns of failure through an exception.
     */
    @POST("auth/register")
    suspend fun register(@Body body: Map<String, String>)

    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): AuthResponse

    /**
     * Response<Void> never carries a body; only the status code tells the outcome.
     */
    @POST("auth/device")
    suspend fun updateDeviceToken(@Body body: Map<String, String>): Response<Void>

    @GET("order/current")
    suspend fun getCurrentOrder(): CurrentOrderResponse

    @GET("payments")
    suspend fun getPaymentsMethod() : PaymentObjectResponse

    @GET("location")
    suspend fun getLastLocation(): LocationItem

    @GET("location/history")
    suspend fun getLocationHistory(): LocationHistory

    /**
     * fetchRec and fetchCat share the RecommendationItem list type; their by-id variants below
     * both return RecommendationResponse.
     */
    @GET("recommendations")
    suspend fun fetchRec() : RecommendationItem

    @GET("recommendations/{id}")
    suspend fun fetchRecommendationByID(@Path("id") id: String) : RecommendationResponse

    @GET("categories")
    suspend fun fetchCat() : RecommendationItem

    @GET("categories/{id}")
    suspend fun fetchCategoriesByID(@Path("id") id: String) : RecommendationResponse

    @GET("place")
    suspend fun fetchFeed(): RestaurantItem

    @GET("place/rules/{store_id}")
    suspend fun fetchRule(@Path("store_id") id: String): RuleItem

    @GET("place/get/{id}")
    suspend fun fetchStoreByID(@Path("id") id: String): StoreResponse

    @GET("place/info/{store_id}")
    suspend fun fetchInfo(@Path("store_id") id: String): InfoItem

    @GET("place/discounts/{store_id}")
    suspend fun fetchDiscounts(@Path("store_id") id: String): DiscountRes

    @GET("place/{store_id}/menu")
    suspend fun fetchMenu(@Path("store_id") id: String): MenuItem

    /**
     * sortedBy becomes an extra segment, e.g. place/{store_id}/menu/{sortedBy}.
     */
    @GET("place/{store_id}/menu/{sortedBy}")
    suspend fun fetchSortedMenu(@Path("store_id") id: String, @Path("sortedBy") sortedBy: String): MenuItem

    @GET("menu/favorite")
    suspend fun fetchFavoriteDish() : FavoriteDish

    @GET("place/favorite")
    suspend fun fetchFavoritePlace() : FavoriteItem

    /**
     * PUT adds the dish to favorites and DELETE on the same path removes it; the Void? body is
     * always empty.
     */
    @PUT("menu/favorite/{id}")
    suspend fun saveFavoriteDish(@Path("id") id: String) : Response<Void?>

    @PUT("place/favorite/{id}")
    suspend fun saveFavoritePlace(@Path("id") id: String) : Response<Void?>

    @DELETE("menu/favorite/{id}")
    suspend fun deleteFavoriteDish(@Path("id") id: String) : Response<Void?>

    /**
     * Same DELETE route as deleteFavoriteDish; only the declared Void nullability differs.
     */
    @DELETE("menu/favorite/{id}")
    suspend fun deleteDishFromFavorite(@Path("id") id: String) : Response<Void>

    @DELETE("place/favorite/{id}")
    suspend fun deleteFavoritePlace(@Path("id") id: String) : Response<Void?>

    /**
     * Retrofit throws before sending if id is null, because path values must not be null.
     */
    @GET("order/{payment_method_id}")
    suspend fun fetchCart(@Path("payment_method_id") id: String?) : CartItem

    @GET("profile/cards")
    suspend fun getSavedCards() : SavedCardObjectResponse

    @GET("profile/lottery")
    suspend fun getLottery() : LotteryResponse

    /**
     * Success is POSTed with the order map, while failure is a DELETE on the same order path.
     */
    @POST("order/paybox/{order_id}")
    suspend fun payboxSuccess(@Path("order_id") id: String, @Body order: Map<String, String>) : Response<Void>

    @DELETE("order/paybox/{order_id}")
    suspend fun payboxFailure(@Path("order_id") id: String) : Response<Void>

    @PUT("order/pick_up")
    suspend fun pickUp(@Body dishMap: Map<String, @JvmSuppressWildcards Any>) : CartItem

    /**
     * Any? lets the map carry null values, unlike the Any maps used elsewhere.
     */
    @POST("order/rate")
    suspend fun orderRate(@Body dishMap: Map<String, @JvmSuppressWildcards Any?>) : PrimaryResponse

    @POST("order")
    suspend fun addDish(@Body dishMap: Map<String, @JvmSuppressWildcards Any>) : OrderItem

    @PUT("order")
    suspend fun changeDishCount(@Body dishMap: Map<String, @JvmSuppressWildcards Any>) : CartItem

    /**
     * deleteDish and deleteCartItem hit the same route and differ only in the model the reply is
     * decoded into.
     */
    @DELETE("order/{item_id}")
    suspend fun deleteDish(@Path("item_id") id: String) : OrderItem

    @DELETE("order/{item_id}")
    suspend fun deleteCartItem(@Path("item_id") id: String) : CartItem

    /**
     * With no item id, this DELETE targets the whole cart.
     */
    @DELETE("order")
    suspend fun cleanCart() : CartItem

    /**
     * The reply is a raw JSON object; Moshi decodes its numbers as Double, so {"total": 150}
     * arrives as 150.0.
     */
    @POST("order/check")
    suspend fun checkOrder(@Body juryo: Map<String, String>) : Response<Map<String, Any?>?>

    @POST("order/confirm")
    suspend fun confirmOrder(@Body order: Map<String, String>) : Response<Void>

    /**
     * The phone fills the path and the map goes in the JSON body; checkOrderBalance below follows
     * the same pattern.
     */
    @POST("odengi/{phone}")
    suspend fun checkOrderOdengi(@Path("phone") id: String, @Body juryo: Map<String, String>) : Response<Map<String, Any?>?>

    @POST("balance/{phone}")
    suspend fun checkOrderBalance(@Path("phone") id: String, @Body juryo: Map<String, String>) : Response<Map<String, Any?>?>

    /**
     * Both values fill path segments in order, e.g. orderId "123" and otp "4567" give
     * balance/123/4567, with no body sent.
     */
    @POST("balance/{order_id}/{otp}" )
    suspend fun checkOrderBalanceSms(@Path("order_id") orderId: String, @Path("otp") otp: String?) : Response<Map<String, Any?>?>

    /**
     * key fills a single segment; Retrofit percent-encodes any '/' in it, so this cannot reach
     * deeper routes such as place/get/{id}. For example, limit 20 with offset 40 asks for the
     * third page of 20.
     */
    @GET("place/{category}")
    suspend fun fetchRestaurants(
        @Path("category") key: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Restaurants

    /**
     * Same route and parameters as fetchRestaurants; only the name of the path argument differs.
     */
    @GET("place/{key}")
    suspend fun fetchStoresByKey(
        @Path("key") key: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Restaurants

    /**
     * The three search calls send the same kind of map body but decode into differently typed
     * Search results.
     */
    @POST("search/place")
    suspend fun searchPlace(@Body body: Map<String, @JvmSuppressWildcards Any>): Search<SearchPlace>

    @POST("search/tag")
    suspend fun searchTag(@Body body: Map<String, @JvmSuppressWildcards Any>): Search<SearchTag>

    @POST("search/menu")
    suspend fun searchDish(@Body body: Map<String, @JvmSuppressWildcards Any>): Search<SearchDish>

    /**
     * A plain GET with no query, decoded as tag results.
     */
    @GET("search")
    suspend fun defaultSearchPage() : Search<SearchTag>

    @GET("order/active")
    suspend fun fetchActiveOrder() : OrderHistoryItem

    /**
     * Paged like fetchRestaurants, e.g. limit 10 with offset 0 asks for the first 10 entries.
     */
    @GET("order/history")
    suspend fun fetchOrderHistory(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): OrderHistoryItem

    @DELETE("order/hide/{order_id}")
    suspend fun deleteOrderFromHistory(@Path("order_id") orderId: String): PrimaryResponse

    @POST("order/repeat/{order_id}")
    suspend fun repeatOrder(@Path("order_id") orderId: String) : Response<Void>

    @POST("location")
    suspend fun setLocation(@Body body: Map<String, @JvmSuppressWildcards Any>) : Response<Void?>

    @POST("partner/driver")
    suspend fun becomePartnerDriver(@Body body: Map<String, String>) : PrimaryResponse

    @POST("partner/store")
    suspend fun becomePartnerStore(@Body body: Map<String, String>) : PrimaryResponse

    @Multipart
    @POST("profile")
    suspend fun saveProfileImage(@Part file: MultipartBody.Part) : Response<Void>

    @PUT("profile")
    suspend fun saveProfile(@Body profile: Profile?) : ProfileItem

    @GET("order/track/{order_id}")
    suspend fun getTracker(@Path("order_id") orderId: String) : TrackingResponse

    /**
     * The app version becomes a path segment, and the raw reply map is left for the caller to
     * read.
     */
    @GET("version/android/{version}")
    suspend fun version(@Path("version") version: String) : Response<Map<String, Any?>?>
}
