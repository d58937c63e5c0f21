/*
 * Logs at debug level, tagged with the calling class's short name and method.
 */
package com.obravik.utils

import android.util.Log

object LogUtil {
    fun d(message: String = "") {
        val caller = Throwable().stackTrace[1]
        Log.d(caller.className.substringAfterLast('.'), "${caller.methodName}: $message")
    }
}
