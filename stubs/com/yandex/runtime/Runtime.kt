// Stand-in for Yandex MapKit's runtime (see stubs/com/yandex/mapkit/MapKit.kt).
package com.yandex.runtime

interface Error
