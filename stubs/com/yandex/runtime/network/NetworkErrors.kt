// Stand-in for Yandex MapKit's runtime errors (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.runtime.network

import com.yandex.runtime.Error

class NetworkError : Error
class RemoteError : Error
