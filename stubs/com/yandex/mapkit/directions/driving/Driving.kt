// Stand-in for Yandex MapKit's driving router (see stubs/com/yandex/mapkit/MapKit.kt): the route is the
// line through the request points, handed to the listener on the main thread.
@file:Suppress("unused", "UNUSED_PARAMETER")

package com.yandex.mapkit.directions.driving

import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.search.LocalizedValue
import com.yandex.mapkit.search.metres
import kotlin.math.roundToInt
import com.yandex.runtime.Error

class DrivingOptions
class VehicleOptions

class Weight(val timeWithTraffic: LocalizedValue)
class DrivingRouteMetadata(val weight: Weight)
class PolylinePosition(val point: Point)

/** The line through the points, at 30 km/h in town. */
class DrivingRoute(val geometry: Polyline) {
    private val metres = geometry.points.zipWithNext { a, b -> metres(a, b) }.sum()
    val metadata = DrivingRouteMetadata(Weight(LocalizedValue(metres / 30_000 * 3600, "${(metres / 500).roundToInt()} мин")))
    val routePosition: PolylinePosition? = geometry.points.firstOrNull()?.let { PolylinePosition(it) }
}

class DrivingSession {
    internal var cancelled = false

    fun cancel() {
        cancelled = true
    }

    interface DrivingRouteListener {
        fun onDrivingRoutes(routes: List<DrivingRoute>)
        fun onDrivingRoutesError(error: Error)
    }
}

class DrivingRouter {
    fun requestRoutes(points: List<RequestPoint>, drivingOptions: DrivingOptions, vehicleOptions: VehicleOptions,
                      listener: DrivingSession.DrivingRouteListener): DrivingSession {
        // Unlike MapKit's router, which follows roads and can report failures, this stub gives one
        // route of straight segments through the request points and never calls
        // onDrivingRoutesError.
        val route = DrivingRoute(Polyline(points.map { it.point }))
        val session = DrivingSession()
        Handler(Looper.getMainLooper()).post { if (!session.cancelled) listener.onDrivingRoutes(listOf(route)) }
        return session
    }
}
