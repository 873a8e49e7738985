// Stand-in for Yandex MapKit's images (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.runtime.image

import android.content.Context

class ImageProvider(val resourceId: Int) {
    companion object {
        @JvmStatic fun fromResource(context: Context, resourceId: Int) = ImageProvider(resourceId)
    }
}
