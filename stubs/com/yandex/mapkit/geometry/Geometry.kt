// Stand-in for Yandex MapKit geometry (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.mapkit.geometry

data class Point(val latitude: Double, val longitude: Double)

class BoundingBox(val southWest: Point, val northEast: Point)

class Polyline(val points: List<Point>)

class Polygon(val box: BoundingBox)

class Geometry(val point: Point?)
