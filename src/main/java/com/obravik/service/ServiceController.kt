package com.obravik.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obravik.CoreApplication

/**
 * Process-wide singleton, created on first access of instance through the Holder object.
 */
class ServiceController {

    private object Holder {
        val INSTANCE = ServiceController()
    }

    /**
     * Start service
     */
    fun start(){
        if (!isMyServiceRunning(VibrateService::class.java)){
            try {
                // From API 26 a start from the background must use startForegroundService. The
                // service must then call startForeground promptly, which VibrateService does in
                // onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    CoreApplication.instance.applicationContext.startForegroundService(Intent(CoreApplication.instance.applicationContext, VibrateService::class.java))
                else
                    CoreApplication.instance.applicationContext.startService(Intent(CoreApplication.instance.applicationContext, VibrateService::class.java))
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Stop service if running
     */
    fun stop(){
        if (isMyServiceRunning(VibrateService::class.java)){
            CoreApplication.instance.applicationContext.stopService(Intent(CoreApplication.instance.applicationContext, VibrateService::class.java))
        }
    }

    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = CoreApplication.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // On API 26 and later this call returns only the caller's own services, which is enough
        // for this check.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    companion object {
        @JvmStatic
        val instance: ServiceController
            get() = Holder.INSTANCE
    }
}
