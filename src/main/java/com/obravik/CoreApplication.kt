/*
 * Sets up the process: stores itself in a static instance, counts launches in TinyDB, applies the
 * saved night mode, then connects billing and starts Firebase with a remote config fetch.
 */
package com.obravik

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.constance.KEY
import com.obravik.payment.PaymentManager
import com.obravik.utils.TinyDB

class CoreApplication : Application() {
    lateinit var tinyDB: TinyDB

    override fun onCreate() {
        super.onCreate()
        // Set first, so that code reaching CoreApplication.instance (such as PaymentManager's
        // broadcasts) finds it during the rest of startup.
        instance = this
        tinyDB = TinyDB(this)
        // Adds one per process start; a missing key reads as 0, so the first start stores 1.
        tinyDB.putInt(KEY.COUNTER, tinyDB.getInt(KEY.COUNTER) + 1)
        // With no saved theme, the app follows the system setting.
        AppCompatDelegate.setDefaultNightMode(tinyDB.getIntWithDefault(KEY.THEME, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        PaymentManager.instance.startConnection(this)
        FirebaseApp.initializeApp(this)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    // God mode: the user has paid.
    fun isGodMode(): Boolean =
        PaymentManager.instance.isInAppPurchaseActive() || PaymentManager.instance.getCurrentPlan() != null

    companion object {
        lateinit var instance: CoreApplication
    }
}
