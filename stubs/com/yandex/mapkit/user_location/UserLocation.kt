// Stand-in for Yandex MapKit's user location layer (see stubs/com/yandex/mapkit/MapKit.kt): there is no
// device position here, so it has no camera position.
package com.yandex.mapkit.user_location

import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.map.CameraPosition

class UserLocationLayer {
    var isVisible = false
    var isHeadingEnabled = true
    fun cameraPosition(): CameraPosition? = null
}

class UserLocationView

interface UserLocationObjectListener {
    fun onObjectAdded(userLocationView: UserLocationView)
    fun onObjectRemoved(userLocationView: UserLocationView)
    fun onObjectUpdated(userLocationView: UserLocationView, event: ObjectEvent)
}
