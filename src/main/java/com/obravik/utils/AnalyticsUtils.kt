/*
 * Records the rating choice only as a debug log line through LogUtil.
 */
package com.obravik.utils

object AnalyticsUtils {
    fun rateEvent(value: Boolean) {
        LogUtil.d("rate_event: $value")
    }
}
