// Stand-in for Yandex MapKit's map view (see stubs/com/yandex/mapkit/MapKit.kt): a plain placeholder
// that holds the map and its camera.
package com.yandex.mapkit.mapview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val mapWindow = MapWindow(Map(CameraPosition(Point(0.0, 0.0), 10f, 0f, 0f)))
    val map: Map get() = mapWindow.map

    init {
        setBackgroundColor(Color.rgb(200, 230, 201))
    }

    fun onStart() {}
    fun onStop() {}
}
