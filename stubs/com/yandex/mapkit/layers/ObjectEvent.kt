// Stand-in for Yandex MapKit (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.mapkit.layers

class ObjectEvent
