package com.obravik.utils

/**
 * Records app events; no analytics service is attached, so they go to the log.
 */
object AnalyticsUtils {
    fun rateEvent(value: Boolean) {
        LogUtil.d("rate_event: $value")
    }
}
