// Stand-in for Yandex MapKit (a map renderer and its maker's geo services), which is not served:
// only the members the app calls. The map keeps its camera and calls its listeners, the map view
// shows a plain placeholder, search and suggest answer from a small list of addresses, and a
// driving route is the line between the request points.
@file:Suppress("unused", "UNUSED_PARAMETER")

package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.user_location.UserLocationLayer

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

enum class RequestPointType { WAYPOINT, VIAPOINT }

class RequestPoint(val point: Point, val type: RequestPointType, val pointContext: String?)

class MapKit {
    fun createUserLocationLayer(mapWindow: MapWindow) = UserLocationLayer()
    fun onStart() {}
    fun onStop() {}
}

object MapKitFactory {
    private val mapKit = MapKit()

    @JvmStatic fun setApiKey(apiKey: String) {}
    @JvmStatic fun initialize(context: Context?) {}
    @JvmStatic fun getInstance() = mapKit
}
