// Stand-in for Yandex MapKit (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.mapkit.directions

import android.content.Context
import com.yandex.mapkit.directions.driving.DrivingRouter

object DirectionsFactory {
    /**
     * Empty here, while MapKit's initialize sets up the directions library.
     */
    @JvmStatic fun initialize(context: Context?) {}
    @JvmStatic fun getInstance() = this
    fun createDrivingRouter() = DrivingRouter()
}
