// Stand-in for Yandex MapKit's search and suggest service (see stubs/com/yandex/mapkit/MapKit.kt): it
// answers from a small list of addresses, on the main thread as the real service does.
@file:Suppress("unused", "UNUSED_PARAMETER")

package com.yandex.mapkit.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polygon
import com.yandex.runtime.Error
import kotlin.math.cos
import kotlin.math.sqrt

/** The addresses the stand-in knows. */
private val ADDRESSES = listOf(
    "проспект Чуй, 150" to Point(42.876, 74.606),
    "улица Киевская, 95" to Point(42.874, 74.603),
    "проспект Манаса, 40" to Point(42.862, 74.587),
    "улица Ахунбаева, 119" to Point(42.837, 74.607),
    "проспект Жибек Жолу, 490" to Point(42.885, 74.580),
    "улица Токтогула, 125" to Point(42.870, 74.596)
)

internal fun metres(a: Point, b: Point): Double {
    val dy = (a.latitude - b.latitude) * 111_000
    val dx = (a.longitude - b.longitude) * 111_000 * cos(Math.toRadians(a.latitude))
    return sqrt(dx * dx + dy * dy)
}

private fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

enum class SearchManagerType { ONLINE, COMBINED }

class SearchOptions

enum class SuggestType(val value: Int) { UNSPECIFIED(0), GEO(1), BIZ(2), TRANSIT(4) }

class SuggestOptions {
    var suggestTypes = 0
        private set

    fun setSuggestTypes(types: Int): SuggestOptions = apply { suggestTypes = types }
}

class GeoObject(val name: String?, val geometry: List<Geometry>)

class GeoObjectCollection(val children: List<Item>) {
    class Item(val obj: GeoObject?)
}

class Response(val collection: GeoObjectCollection)

class Session {
    var cancelled = false
        private set

    /** Drops the answer, if it has not been given yet. */
    fun cancel() {
        cancelled = true
    }

    interface SearchListener {
        fun onSearchResponse(response: Response)
        fun onSearchError(error: Error)
    }
}

class SpannableString(val text: String)

class LocalizedValue(val value: Double, val text: String)

class SuggestItem(val title: SpannableString, val subtitle: SpannableString?, val searchText: String, val distance: LocalizedValue?)

class SuggestSession {
    interface SuggestListener {
        fun onResponse(suggest: MutableList<SuggestItem>)
        fun onError(error: Error)
    }

    /** The known addresses containing [text], with their distance from the centre of [window]. */
    fun suggest(text: String, window: BoundingBox, options: SuggestOptions, listener: SuggestListener) {
        val centre = Point((window.southWest.latitude + window.northEast.latitude) / 2, (window.southWest.longitude + window.northEast.longitude) / 2)
        // The suggest types in options are ignored here, while MapKit filters by them.
        val items = ADDRESSES.filter { it.first.contains(text.trim(), ignoreCase = true) }.map { (name, point) ->
            val m = metres(centre, point)
            SuggestItem(SpannableString(name), SpannableString("Бишкек"), "$name, Бишкек", LocalizedValue(m, "%.1f км".format(m / 1000)))
        }
        post { listener.onResponse(items.toMutableList()) }
    }
}

class SearchManager {
    /** Reverse geocoding: the known address nearest to [point]. */
    fun submit(point: Point, zoom: Int?, options: SearchOptions, listener: Session.SearchListener): Session {
        // This gives the nearest known address however far away the point lies, and ignores zoom
        // and options, while MapKit looks up what is at the point.
        val nearest = ADDRESSES.minByOrNull { metres(point, it.second) }!!
        return answer(listOf(nearest), listener)
    }

    /** Forward geocoding: the known addresses inside [geometry] whose name contains [text]. */
    fun submit(text: String, geometry: Polygon, options: SearchOptions, listener: Session.SearchListener): Session {
        val box = geometry.box
        return answer(ADDRESSES.filter { (name, p) ->
            name.contains(text.trim(), ignoreCase = true) &&
                p.latitude in box.southWest.latitude..box.northEast.latitude &&
                p.longitude in box.southWest.longitude..box.northEast.longitude
        }, listener)
    }

    private fun answer(found: List<Pair<String, Point>>, listener: Session.SearchListener): Session {
        val items = found.map { GeoObjectCollection.Item(GeoObject(it.first, listOf(Geometry(it.second)))) }
        val session = Session()
        // Only onSearchResponse is ever called here, while MapKit's manager also reports network
        // and server failures through onSearchError.
        post { if (!session.cancelled) listener.onSearchResponse(Response(GeoObjectCollection(items))) }
        return session
    }

    fun createSuggestSession() = SuggestSession()
}

object SearchFactory {
    @JvmStatic fun initialize(context: Context?) {}
    @JvmStatic fun getInstance() = this
    fun createSearchManager(type: SearchManagerType) = SearchManager()
}
