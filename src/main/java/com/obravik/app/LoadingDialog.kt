/*
 * A dialog holding only a spinner; setCancelable(false) leaves dismissal to code.
 */
package com.obravik.app

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
