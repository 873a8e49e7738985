// Stand-in for the app's backend (every ApiService endpoint and the token refresh), which can't be
// had here: an HTTP server on loopback that keeps its state in memory, seeded from
// backend-data.json beside this file, and works out each answer from that state and the request.
// The mobile-wallet payments (balance, O!Dengi) are billing: they answer unpaid.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

open class Backend(dataFile: File = File("stubs/server/backend-data.json")) {

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private lateinit var server: HttpServer

    /** The base URL the app takes through the kenguru.server setting. */
    lateinit var url: String
        private set

    // ---------------------------------------------------------------- state
    private val codes = mutableMapOf<String, String>()           // phone -> SMS code
    /**
     * Access tokens here never lapse with time; they stay valid until expireAccessTokens clears
     * them.
     */
    private val accessTokens = mutableSetOf<String>()
    private val refreshTokens = mutableSetOf<String>()
    val deviceTokens = mutableListOf<String>()
    private var profile = data.getAsJsonObject("profile").deepCopy()
    private var photo: ByteArray? = null
    private val favoriteStores = linkedSetOf<String>()
    private val favoriteDishes = linkedSetOf<String>()
    private var location: JsonObject? = null
    private val locationHistory = mutableListOf<JsonObject>()
    private val cart = linkedMapOf<String, Int>()                // menu id -> count
    private var pickUp = false
    private var paymentMethod = "1"
    private val orders = mutableListOf<JsonObject>()             // newest first
    private val hidden = mutableSetOf<String>()
    private var orderNumber = 1000
    val partnerRequests = mutableListOf<JsonObject>()
    val ratings = mutableListOf<JsonObject>()

    private val stores get() = data.getAsJsonArray("stores").map { it.asJsonObject }
    private val statuses get() = data.getAsJsonArray("statuses").map { it.asString }

    /** Paid and not yet delivered. */
    private fun JsonObject.isActive() = str("status") in statuses.dropLast(1)

    fun start(port: Int = 0): Backend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        url = "http://127.0.0.1:${server.address.port}/v1/"
        return this
    }

    fun stop() = server.stop(0)

    /** Moves the newest order on to its next status, as the store and the courier would. */
    fun advanceActiveOrder() = synchronized(this) {
        orders.firstOrNull { it.isActive() }?.let {
            it.addProperty("status", statuses[statuses.indexOf(it["status"].asString) + 1])
        }
    }

    /** Ends every access token given so far, as time does; refresh tokens stay valid. */
    fun expireAccessTokens() = synchronized(this) { accessTokens.clear() }

    /** The mobile-wallet gateway's answer for [orderId]: a billing service, so always unpaid here. */
    protected open fun walletPaid(orderId: String) = false

    /** Whether the mobile-wallet gateway is reachable; when it is not, its proxy answers 502 with no body. */
    protected open fun walletGatewayUp() = true

    // ---------------------------------------------------------------- HTTP
    private class Reply(val code: Int, val body: JsonElement?)

    private fun ok(body: JsonElement? = obj("success" to true)) = Reply(200, body)
    private fun success(data: Any?) = ok(obj("success" to true, "data" to data))
    private fun fail(code: Int, message: String) =
        Reply(code, obj("success" to false, "error_info" to obj("code" to code, "message" to message, "description" to "")))

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath.removePrefix("/v1/").trimEnd('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val raw = exchange.requestBody.readBytes()
            val body = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json") && raw.isNotEmpty())
                JsonParser.parseString(String(raw)).asJsonObject else JsonObject()
            route(exchange.requestMethod, path, query, body, raw, exchange.requestHeaders.getFirst("Authorization").orEmpty())
        } catch (e: NotFound) {
            fail(404, e.message!!)
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, "Ошибка сервера")
        }
        val bytes = reply.body?.let { Gson().toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, q: Map<String, String>, body: JsonObject, raw: ByteArray, auth: String): Reply {
        val limit = q["limit"]?.toInt() ?: Int.MAX_VALUE
        val offset = q["offset"]?.toInt() ?: 0
        return when {
            // an access token the server no longer knows
            auth.isNotEmpty() && p[0] != "auth" && auth !in accessTokens -> fail(401, "Сессия истекла")

            // auth
            method == "POST" && p == listOf("auth", "register") -> register(body.str("phone"))
            method == "POST" && p == listOf("auth", "login") -> login(body.str("phone"), body.str("code")).also { if (it.code == 200) deviceTokens += body.str("deviceId") }
            method == "GET" && p == listOf("auth", "refresh") ->
                if (refreshTokens.remove(auth)) success(obj("phone" to profile.str("phone"), "token" to issueTokens())) else fail(401, "Сессия истекла")
            method == "POST" && p == listOf("auth", "device") -> { deviceTokens += body.str("token"); ok() }
            method == "GET" && p.size == 3 && p[0] == "version" -> ok(obj("success" to (compareVersions(p[2], data.str("minVersion")) >= 0)))

            // profile
            method == "GET" && p == listOf("profile") -> success(profile)
            method == "PUT" && p == listOf("profile") -> { body.entrySet().forEach { (k, v) -> if (k != "id") profile.add(k, v) }; success(profile) }
            method == "POST" && p == listOf("profile") -> { photo = raw; profile.addProperty("image", "/photo/${UUID.randomUUID()}.jpg"); ok() }
            method == "GET" && p == listOf("profile", "cards") -> success(data["cards"])
            method == "GET" && p == listOf("profile", "lottery") -> success(data["lottery"])
            method == "POST" && p.size == 2 && p[0] == "partner" -> {
                if (body.entrySet().any { it.value.asString.isBlank() }) fail(400, "Заполните все поля")
                else { partnerRequests += body.apply { addProperty("kind", p[1]) }; ok(obj("success" to true, "data" to true)) }
            }

            // feed and stores
            method == "GET" && p == listOf("banners") -> success(data["banners"])
            method == "GET" && p == listOf("recommendations") -> success(JsonArray().apply { data.getAsJsonArray("recommendations").forEach { add(recommendation(it.asJsonObject, false)) } })
            method == "GET" && p == listOf("categories") -> success(JsonArray().apply { data.getAsJsonArray("categories").forEach { add(recommendation(it.asJsonObject, true)) } })
            method == "GET" && p.size == 2 && (p[0] == "recommendations" || p[0] == "categories") ->
                data.getAsJsonArray(p[0]).map { it.asJsonObject }.firstOrNull { it.str("id") == p[1] }
                    ?.let { success(recommendation(it, p[0] == "categories")) } ?: fail(404, "Подборка не найдена")
            method == "GET" && p == listOf("place") -> success(JsonArray().apply {
                data.getAsJsonArray("feed").forEach { s -> add(section(s.asJsonObject.str("sortedBy"), s.asJsonObject.str("key"), s.asJsonObject.str("title"), 0, 10)) }
            })
            method == "GET" && p == listOf("place", "favorite") ->
                success(obj("places" to JsonArray().apply { stores.filter { it.str("id") in favoriteStores }.forEach { add(place(it)) } }, "sortedBy" to "FAVORITE", "title" to "Избранное"))
            method == "PUT" && p.size == 3 && p[0] == "place" && p[1] == "favorite" -> { store(p[2]); favoriteStores += p[2]; ok(null) }
            method == "DELETE" && p.size == 3 && p[0] == "place" && p[1] == "favorite" -> { favoriteStores -= p[2]; ok(null) }
            method == "GET" && p.size == 3 && p[0] == "place" && p[1] == "get" -> success(place(store(p[2])))
            method == "GET" && p.size == 3 && p[0] == "place" && p[1] == "rules" -> success(store(p[2])["rules"])
            method == "GET" && p.size == 3 && p[0] == "place" && p[1] == "info" -> success(store(p[2])["info"])
            method == "GET" && p.size == 3 && p[0] == "place" && p[1] == "discounts" -> success(store(p[2])["discounts"])
            method == "GET" && p.size >= 3 && p[0] == "place" && p[2] == "menu" -> success(JsonArray().apply {
                store(p[1]).getAsJsonArray("menu").map { it.asJsonObject }.filter { p.size == 3 || it.str("sortedBy") == p[3] }.forEach { m ->
                    add(obj("sortedBy" to m.str("sortedBy"), "title" to m.str("title"), "menu" to JsonArray().apply { m.getAsJsonArray("dishes").forEach { add(dish(it.asJsonObject)) } }))
                }
            })
            method == "GET" && p[0] == "place" && p.size >= 2 -> {
                // a store list: "<sortedBy>", "<sortedBy>/<key>" or "TAGS/<tag key>", paged
                val key = p.drop(1).joinToString("/")
                success(section(key.substringBefore('/'), key.substringAfter('/', ""), "", offset, limit))
            }

            // favourite dishes
            method == "GET" && p == listOf("menu", "favorite") -> success(JsonArray().apply {
                favoriteDishes.forEach { id -> val (s, d) = dishById(id); add(obj("store" to storeShort(s), "item" to itemDish(d))) }
            })
            method == "PUT" && p.size == 3 && p[0] == "menu" && p[1] == "favorite" -> { dishById(p[2]); favoriteDishes += p[2]; ok(null) }
            method == "DELETE" && p.size == 3 && p[0] == "menu" && p[1] == "favorite" -> { favoriteDishes -= p[2]; ok(null) }

            // search
            method == "GET" && p == listOf("search") -> ok(obj("data" to data["tags"], "success" to true))
            method == "POST" && p == listOf("search", "place") -> ok(obj("success" to true, "data" to JsonArray().apply {
                stores.filter { it.str("name").contains(body.str("search"), true) }.page(body).forEach { add(obj("id" to it.str("id"), "name" to it.str("name"))) }
            }))
            method == "POST" && p == listOf("search", "tag") -> ok(obj("success" to true, "data" to JsonArray().apply {
                data.getAsJsonArray("tags").map { it.asJsonObject }.filter { it.str("name").contains(body.str("search"), true) }.page(body).forEach { add(it) }
            }))
            method == "POST" && p == listOf("search", "menu") -> ok(obj("success" to true, "data" to JsonArray().apply {
                stores.mapNotNull { s ->
                    val found = dishesOf(s).filter { it.str("name").contains(body.str("search"), true) }
                    if (found.isEmpty()) null else obj("store" to storeShort(s), "items" to JsonArray().apply { found.forEach { add(itemDish(it)) } })
                }.page(body).forEach { add(it) }
            }))

            // location
            method == "GET" && p == listOf("location") -> success(location)
            method == "GET" && p == listOf("location", "history") -> success(JsonArray().apply { locationHistory.forEach { add(it) } })
            method == "POST" && p == listOf("location") -> {
                location = obj("lat" to body["lat"].asDouble, "lng" to body["lng"].asDouble, "address" to body.str("address"),
                    "description" to body.str("description"), "distance" to "", "searchText" to body.str("address"))
                locationHistory.removeAll { it.str("address") == body.str("address") }
                locationHistory.add(0, location!!)
                ok(null)
            }

            // payments
            method == "GET" && p == listOf("payments") -> success(JsonArray().apply {
                data.getAsJsonArray("payments").forEach { m ->
                    add(m.asJsonObject.deepCopy().apply {
                        for (icon in listOf("enabled", "disabled", "selected")) addProperty("${icon}_icon", "${url}icons/${str("id")}-$icon.png")
                        addProperty("selected", str("id") == paymentMethod)
                    })
                }
            })

            // cart
            method == "POST" && p == listOf("order") -> {
                val id = body.str("menu_id")
                dishById(id)
                cart[id] = (cart[id] ?: 0) + body["count"].asInt
                success(orderSummary())
            }
            method == "PUT" && p == listOf("order") -> {
                val id = body.str("menu_id")
                if (body["count"].asInt > 0) cart[id] = body["count"].asInt else cart.remove(id)
                success(cartJson())
            }
            method == "PUT" && p == listOf("order", "pick_up") -> { pickUp = body["pick_up"].asBoolean; success(cartJson()) }
            method == "DELETE" && p == listOf("order") -> { cart.clear(); success(cartJson()) }
            method == "GET" && p == listOf("order", "active") -> success(JsonArray().apply { orders.filter { it.isActive() }.forEach { add(it) } })
            method == "GET" && p == listOf("order", "current") ->
                success(orders.firstOrNull { it.isActive() }?.let { obj("position" to statuses.indexOf(it.str("status")), "statuses" to data["statuses"]) })
            method == "GET" && p == listOf("order", "history") -> success(JsonArray().apply {
                orders.filter { it.str("id") !in hidden }.drop(offset).take(limit).forEach { add(it) }
            })
            method == "DELETE" && p.size == 3 && p[0] == "order" && p[1] == "hide" -> { order(p[2]); hidden += p[2]; ok(obj("data" to true, "success" to true)) }
            method == "POST" && p.size == 3 && p[0] == "order" && p[1] == "repeat" -> {
                order(p[2]).getAsJsonArray("stores").forEach { s -> s.asJsonObject.getAsJsonArray("items").forEach { i ->
                    val id = i.asJsonObject.getAsJsonObject("item").str("id"); cart[id] = (cart[id] ?: 0) + i.asJsonObject["count"].asInt } }
                ok(null)
            }
            method == "GET" && p.size == 3 && p[0] == "order" && p[1] == "track" -> success(tracking(order(p[2])))
            method == "POST" && p == listOf("order", "rate") -> {
                ratings += body
                orders.firstOrNull { it.str("id") == body.str("id") }?.addProperty("didReview", true)
                ok(obj("data" to true, "success" to true))
            }
            method == "POST" && p == listOf("order", "check") -> checkCart() ?: ok(obj("success" to true, "data" to placeOrder(body, "Ожидает оплаты")))
            method == "POST" && p == listOf("order", "confirm") -> checkCart() ?: run { placeOrder(body, statuses.first()); ok(null) }
            p.size == 3 && p[0] == "order" && p[1] == "paybox" -> {
                val order = order(p[2])
                if (method == "POST") order.addProperty("status", statuses.first())
                else { order.addProperty("status", "Отменён"); order.addProperty("canceled_reason", "Оплата не прошла") }
                ok(null)
            }
            // the cart for the chosen payment method; "order/" when none is chosen yet
            method == "GET" && p.size <= 2 && p[0] == "order" -> { paymentMethod = p.getOrElse(1) { "" }; success(cartJson()) }
            method == "DELETE" && p.size == 2 && p[0] == "order" -> { cart.remove(p[1]); success(cartJson()) }

            // mobile wallets (billing)
            method == "POST" && p[0] == "balance" && !walletGatewayUp() -> Reply(502, null)
            method == "POST" && p.size == 2 && p[0] == "balance" -> checkCart() ?: run {
                val id = placeOrder(body, "Ожидает оплаты")
                codes[id] = code()
                println("Backend stand-in: balance payment code for order $id (phone ${p[1]}): ${codes[id]}")
                ok(obj("success" to true, "data" to id))
            }
            method == "POST" && p.size == 3 && p[0] == "balance" -> when {
                codes[p[1]] != p[2] -> fail(400, "Неверный код")
                !walletPaid(p[1]) -> fail(402, "Оплата не прошла: недостаточно средств")
                else -> { order(p[1]).addProperty("status", statuses.first()); ok(obj("success" to true, "data" to p[1])) }
            }
            method == "POST" && p.size == 2 && p[0] == "odengi" -> checkCart() ?: run {
                val id = placeOrder(body, "Ожидает оплаты")
                ok(obj("success" to true, "data" to obj("qr" to "odengi:$id", "link_app" to "${url}odengi/pay/$id")))
            }
            else -> fail(404, "Нет такого метода: $method ${p.joinToString("/")}")
        }
    }

    // ---------------------------------------------------------------- auth
    /** A new SMS or payment code. */
    protected open fun code() = (100000 + Random.nextInt(900000)).toString()

    private fun register(phone: String): Reply {
        if (phone.isBlank()) return fail(400, "Введите номер телефона")
        codes[phone] = code()
        // The code goes only to standard output here, while the real backend sends it to the phone
        // by SMS.
        println("Backend stand-in: SMS code for $phone: ${codes[phone]}")
        return ok()
    }

    private fun login(phone: String, code: String): Reply {
        if (codes[phone] == null || codes[phone] != code) return fail(400, "Неверный код из СМС")
        codes.remove(phone)
        profile.addProperty("phone", phone)
        return success(obj("phone" to phone, "token" to issueTokens()))
    }

    /** A new token pair, as login gives it; also what a device that signed in earlier holds. */
    fun issueTokens(): JsonObject = synchronized(this) {
        val access = "access-${UUID.randomUUID()}"
        val refresh = "refresh-${UUID.randomUUID()}"
        accessTokens += access
        refreshTokens += refresh
        obj("access" to access, "refresh" to refresh)
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { (x.getOrElse(it) { 0 }).compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    // ---------------------------------------------------------------- stores
    private fun store(id: String) = stores.firstOrNull { it.str("id") == id } ?: throw NotFound("Заведение не найдено")
    private fun dishesOf(store: JsonObject) = store.getAsJsonArray("menu").flatMap { m -> m.asJsonObject.getAsJsonArray("dishes").map { it.asJsonObject } }
    private fun dishById(id: String) = stores.flatMap { s -> dishesOf(s).map { s to it } }.firstOrNull { it.second.str("id") == id } ?: throw NotFound("Блюдо не найдено")
    private fun discountOf(store: JsonObject, dish: JsonObject) =
        dish["discount"]?.asString?.let { d -> store.getAsJsonArray("discounts").map { it.asJsonObject }.first { it.str("id") == d } }

    private fun priceWithDiscount(dish: JsonObject): Int {
        val price = dish.str("price").toInt()
        val discount = discountOf(dishById(dish.str("id")).first, dish) ?: return price
        return price * (100 - discount["amount"].asInt) / 100
    }

    /** The price after the dish's discount, or "" for a dish without one. */
    private fun discountedPrice(d: JsonObject) = if (d.has("discount")) priceWithDiscount(d).toString() else ""

    private fun tags(store: JsonObject) = JsonArray().apply {
        store.getAsJsonArray("tags").forEach { t -> data.getAsJsonArray("tags").map { it.asJsonObject }.first { it.str("id") == t.asString }.let { add(obj("id" to it.str("id"), "name" to it.str("name"))) } }
    }

    private fun place(s: JsonObject) = obj(
        "id" to s.str("id"), "name" to s.str("name"), "image" to s.str("image"), "address" to s.str("address"),
        "isFavorite" to (s.str("id") in favoriteStores), "discount" to s.getAsJsonArray("discounts").firstOrNull(),
        "rating" to s["rating"].asDouble, "distance" to s["distance"].asInt, "delivery" to s.str("delivery"),
        "lat" to s.str("lat"), "lng" to s.str("lng"), "tags" to tags(s), "logo" to s.str("logo"),
        "discount_count" to s.getAsJsonArray("discounts").size(), "active" to s["active"].asBoolean, "closed_message" to s.str("closed_message")
    )

    private fun storeShort(s: JsonObject) = obj(
        "id" to s.str("id"), "name" to s.str("name"), "image" to s.str("image"), "logo" to s.str("logo"),
        "isFavorite" to (s.str("id") in favoriteStores), "rating" to s["rating"].asDouble, "delivery" to s.str("delivery"), "tags" to tags(s)
    )

    private fun dish(d: JsonObject) = obj(
        "id" to d.str("id"), "name" to d.str("name"), "description" to d.str("description"), "notification" to "",
        "image" to d.str("image"), "mass" to d.str("mass"), "price" to d.str("price"), "isFavorite" to (d.str("id") in favoriteDishes),
        "cook_time" to "", "discount" to discountOf(dishById(d.str("id")).first, d), "hidden" to false,
        "price_with_discount" to discountedPrice(d), "inCartCount" to (cart[d.str("id")] ?: 0)
    )

    private fun itemDish(d: JsonObject) = obj(
        "id" to d.str("id"), "name" to d.str("name"), "image" to d.str("image"), "price" to d.str("price"),
        "description" to d.str("description"), "notification" to "", "mass" to d.str("mass"), "categories" to JsonArray(),
        "isFavorite" to (d.str("id") in favoriteDishes), "hidden" to false, "price_with_discount" to discountedPrice(d)
    )

    /** One feed section or store list: the stores matching [sortedBy] (and [key]), a page of them. */
    private fun section(sortedBy: String, key: String, title: String, offset: Int, limit: Int): JsonObject {
        val all = when (sortedBy) {
            "TAGS" -> stores.filter { s -> s.getAsJsonArray("tags").any { t -> data.getAsJsonArray("tags").any { it.asJsonObject.str("id") == t.asString && it.asJsonObject.str("key") == key } } }
            "POPULAR" -> stores.filter { it["popular"].asBoolean }.sortedByDescending { it["rating"].asDouble }
            "SALES_AND_NEWS" -> stores.filter { it.getAsJsonArray("discounts").size() > 0 }
            "FREE_DELIVERING" -> stores.filter { s -> s.getAsJsonArray("rules").any { it.asJsonObject.str("price") == "0" } }
            else -> stores
        }
        val name = title.ifEmpty { data.getAsJsonArray("tags").map { it.asJsonObject }.firstOrNull { it.str("key") == key }?.str("name") ?: sortedBy }
        return obj("key" to key, "places" to JsonArray().apply { all.drop(offset).take(limit).forEach { add(place(it)) } },
            "sortedBy" to sortedBy, "title" to name, "count" to all.size)
    }

    private fun recommendation(r: JsonObject, category: Boolean) = obj(
        "isCategory" to category, "description" to r.str("description"), "title" to r.str("title"), "image" to r.str("image"),
        "stores" to JsonArray().apply {
            r.getAsJsonArray("stores").forEach { rs -> val o = rs.asJsonObject
                add(obj("description" to o.str("description"), "store" to place(store(o.str("store"))), "id" to o.str("id"), "recommendation_id" to r.str("id")))
            }
        }
    )

    // ---------------------------------------------------------------- cart and orders
    /** The cart priced: food, the discount, delivery per store (none when picking up) and the totals. */
    private fun cartJson(id: String = "cart", status: String = "Корзина"): JsonObject {
        val byStore = cart.entries.groupBy { dishById(it.key).first.str("id") }
        var food = 0; var discount = 0; var delivery = 0
        val storeItems = byStore.map { (storeId, entries) ->
            val s = store(storeId)
            val sFood = entries.sumOf { dishById(it.key).second.str("price").toInt() * it.value }
            val sDiscount = entries.sumOf { (dishById(it.key).second.str("price").toInt() - priceWithDiscount(dishById(it.key).second)) * it.value }
            val sDelivery = if (pickUp) data["pickUpPrice"].asInt else data["deliveryPrice"].asInt
            food += sFood; discount += sDiscount; delivery += sDelivery
            obj("store" to storeShort(s), "items" to JsonArray().apply { entries.forEach { (dishId, count) -> add(obj("item" to itemDish(dishById(dishId).second), "count" to count, "hidden" to false)) } },
                "totalPrice" to (sFood + sDelivery).toString(), "deliveryPrice" to sDelivery.toString(), "foodPrice" to sFood.toString(),
                "discount" to sDiscount.toString(), "deliveryDate" to "")
        }
        return obj("id" to id, "status" to status, "totalPrice" to (food + delivery).toString(), "deliveryPrice" to delivery.toString(),
            "deliveryDate" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()), "foodPrice" to food.toString(),
            "totalPriceWithDiscount" to (food + delivery - discount).toString(), "discount" to discount.toString(),
            "stores" to if (storeItems.isEmpty()) null else JsonArray().apply { storeItems.forEach { add(it) } },
            "address" to location?.str("address"), "canceled_reason" to null, "didReview" to false,
            "pick_up_price" to data["pickUpPrice"].asInt.toString(), "pick_up_option" to pickUp)
    }

    private fun orderSummary() = cartJson().let {
        obj("id" to it.str("id"), "status" to it.str("status"), "totalPrice" to it.str("totalPrice"), "deliveryPrice" to it.str("deliveryPrice"),
            "foodPrice" to it.str("foodPrice"), "discount" to it.str("discount"), "totalPriceWithDiscount" to it.str("totalPriceWithDiscount"))
    }

    /** Why the cart can't be ordered, or null when it can. */
    private fun checkCart() = when {
        cart.isEmpty() -> fail(400, "Корзина пуста")
        location == null && !pickUp -> fail(400, "Укажите адрес доставки")
        else -> null
    }

    /** Turns the cart into an order with [status] and empties it; returns the order's id. */
    private fun placeOrder(comments: JsonObject, status: String): String {
        val order = cartJson((++orderNumber).toString(), status)
        order.add("comments", comments)
        orders.add(0, order)
        cart.clear()
        return order.str("id")
    }

    private fun order(id: String) = orders.firstOrNull { it.str("id") == id } ?: throw NotFound("Заказ не найден")

    private fun tracking(order: JsonObject): JsonObject {
        val store = store(order.getAsJsonArray("stores")[0].asJsonObject.getAsJsonObject("store").str("id"))
        val driver = data.getAsJsonObject("driver")
        return obj(
            "user" to obj("address" to location?.str("address"), "lat" to location?.get("lat")?.asDouble, "lng" to location?.get("lng")?.asDouble),
            "store" to obj("address" to store.str("address"), "lat" to store.str("lat").toDouble(), "lng" to store.str("lng").toDouble(), "name" to store.str("name"), "logo" to store.str("logo")),
            "driver" to obj("lat" to driver["lat"].asDouble, "lng" to driver["lng"].asDouble, "name" to driver.str("name"), "phone" to driver.str("phone")),
            "status" to order.str("status"), "help_phone" to data.str("helpPhone")
        )
    }

    // ---------------------------------------------------------------- JSON
    private class NotFound(message: String) : Exception(message)

    private fun <T> List<T>.page(body: JsonObject) =
        drop(body["offset"]?.asInt ?: 0).take(body["limit"]?.asInt ?: Int.MAX_VALUE)

    companion object {
        fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
            pairs.forEach { (k, v) ->
                add(k, when (v) {
                    null -> JsonNull.INSTANCE
                    is JsonElement -> v
                    is String -> com.google.gson.JsonPrimitive(v)
                    is Number -> com.google.gson.JsonPrimitive(v)
                    is Boolean -> com.google.gson.JsonPrimitive(v)
                    else -> Gson().toJsonTree(v)
                })
            }
        }

        private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

        /** Runs the stand-in alone on port -Dbackend.port (8080); prints its URL, and the SMS codes as they are sent. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = Backend().start(System.getProperty("backend.port", "8080").toInt())
            println("Backend stand-in on ${backend.url}")
        }
    }
}
