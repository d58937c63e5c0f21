package com.obravik.utils

import android.util.Log

object LogUtil {
    /**
     * Logs the message under the calling class, with the calling method's name.
     */
    fun d(message: String = "") {
        val caller = Throwable().stackTrace[1]
        Log.d(caller.className.substringAfterLast('.'), "${caller.methodName}: $message")
    }
}
