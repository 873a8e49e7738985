// Stand-in for Yandex MapKit's map (see stubs/com/yandex/mapkit/MapKit.kt): it keeps its camera and
// objects and tells its camera listeners of every move.
@file:Suppress("unused", "UNUSED_PARAMETER")

package com.yandex.mapkit.map

import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polygon
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.image.ImageProvider

class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

enum class CameraUpdateReason { GESTURES, APPLICATION }

interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateSource: CameraUpdateReason, finished: Boolean)
}

class IconStyle {
    var scale = 1f
        private set

    fun setScale(scale: Float): IconStyle = apply { this.scale = scale }
}

open class MapObject

class PlacemarkMapObject(val geometry: Point) : MapObject() {
    var icon: ImageProvider? = null
        private set

    fun setIcon(image: ImageProvider, style: IconStyle) {
        icon = image
    }
}

class PolylineMapObject(val geometry: Polyline) : MapObject()

class MapObjectCollection {
    val objects = mutableListOf<MapObject>()

    fun addPlacemark(point: Point) = PlacemarkMapObject(point).also { objects.add(it) }
    fun addPolyline(polyline: Polyline) = PolylineMapObject(polyline).also { objects.add(it) }
    fun clear() = objects.clear()
}

/** The part of the map on screen: about 0.01 degree each way at zoom 16, doubling per zoom level out. */
class VisibleRegion(val box: BoundingBox)

object VisibleRegionUtils {
    @JvmStatic fun toPolygon(region: VisibleRegion) = Polygon(region.box)
}

class Map(var cameraPosition: CameraPosition) {
    val mapObjects = MapObjectCollection()
    private val cameraListeners = mutableListOf<CameraListener>()

    val visibleRegion: VisibleRegion
        get() {
            val span = 0.01 * Math.pow(2.0, 16.0 - cameraPosition.zoom)
            val t = cameraPosition.target
            return VisibleRegion(BoundingBox(Point(t.latitude - span, t.longitude - span), Point(t.latitude + span, t.longitude + span)))
        }

    fun addCameraListener(listener: CameraListener) {
        // The listener is held strongly here, while MapKit keeps camera listeners only weakly, so
        // there the caller must hold them.
        cameraListeners.add(listener)
    }

    fun move(position: CameraPosition, animation: Animation?, callback: Any?) {
        // Animation and callback are ignored: the camera jumps at once and listeners get one
        // finished update, while MapKit animates through intermediate positions.
        cameraPosition = position
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true) }
    }
}

class MapWindow(val map: Map)
