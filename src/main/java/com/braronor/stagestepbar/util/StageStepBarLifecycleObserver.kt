package com.braronor.stagestepbar.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Forwards the owner's ON_START and ON_STOP lifecycle events to the given callbacks.
 */
internal class StageStepBarLifecycleObserver : LifecycleObserver {
    /**
     * Both callbacks are optional; when one is null, the matching lifecycle event does nothing.
     */
    var startCallback: (() -> Unit)? = null
    var stopCallback: (() -> Unit)? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        startCallback?.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        stopCallback?.invoke()
    }
}
