package com.obravik.utils

// No analytics service is attached: events go to the log.
object AnalyticsUtils {
    fun rateEvent(value: Boolean) {
        LogUtil.d("rate_event: $value")
    }
}
