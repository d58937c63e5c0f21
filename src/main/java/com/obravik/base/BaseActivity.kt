package com.obravik.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.obravik.CoreApplication
import com.obravik.app.LoadingDialog
import com.obravik.app.R
import com.obravik.utils.DialogUtil
import com.obravik.utils.LogUtil
import com.obravik.utils.extension.string
import java.lang.reflect.ParameterizedType
import kotlin.system.exitProcess

/**
 * Subclasses must extend this class directly with a concrete ViewBinding type argument. onCreate
 * reads that argument by reflection and calls its static inflate(LayoutInflater).
 */
abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {
    private val TAG = BaseActivity::class.java.simpleName
    private var _binding: B? = null
    /**
     * Throws if read before onCreate has assigned the binding.
     */
    val binding: B get() = _binding!!

    abstract fun loadADS()

    companion object {
        const val INTENT_FILTER_BUY_PRODUCT = "COM.OBRAVIK.INTENT_FILTER_BUY_PRODUCT"
        const val PURCHASE_RESPONSE_CODE = "PURCHASE_RESPONSE_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = javaClass.genericSuperclass

        // Inflate the view binding declared as this activity's type argument
        _binding = ((type as ParameterizedType).actualTypeArguments.first() as Class<*>).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as B
        setContentView(binding.root)
        // showLoading and hideLoading depend on this lateinit dialog, so they throw if called
        // before onCreate.
        mLoadingDialog = LoadingDialog(this)

        // In god mode loadADS is never called.
        if (CoreApplication.instance.isGodMode()){
            LogUtil.d("Run in god mode")
        } else {
            loadADS()
        }
    }

    private var lastTime: Long = 0
    private lateinit var mLoadingDialog: LoadingDialog
    private val mIntentFilterBuyProduct =
        IntentFilter(INTENT_FILTER_BUY_PRODUCT)
    private val mBroadcastReceiverBuyProduct: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts arriving within 1000 ms of the previous one are dropped. lastTime is
            // updated even when a broadcast is dropped, so broadcasts 500 ms apart are all ignored
            // after the first.
            val elapsed = System.currentTimeMillis() - lastTime
            lastTime = System.currentTimeMillis()
            if (elapsed < 1000) {
                return
            }
            if (intent == null) return
            if (intent.hasExtra(PURCHASE_RESPONSE_CODE)) {
                // A missing or non-Int value reads as -1, which is treated as a failed purchase.
                val responseCode: Int = intent.getIntExtra(PURCHASE_RESPONSE_CODE, -1)

                // An item is purchased, notify the user.
                if (responseCode == BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.")
                    // Confirming the success dialog recreates the activity.
                    DialogUtil.showBottomDialog(
                        this@BaseActivity,
                        "Subscription",
                        string(R.string.purchase_success),
                        { recreate() }
                    )
                } else {
                    DialogUtil.showBottomDialog(
                        this@BaseActivity,
                        "Subscription",
                        string(R.string.purchase_unsuccess)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only broadcasts sent through this process's LocalBroadcastManager with
        // INTENT_FILTER_BUY_PRODUCT reach the receiver.
        // One record; kept while paused, as the purchase result comes back then.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiverBuyProduct)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mBroadcastReceiverBuyProduct, mIntentFilterBuyProduct)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiverBuyProduct)
        super.onDestroy()
    }

    protected fun exit() {
        finish()
        // Ends the whole process right after finish, so other activities and services in it stop
        // too.
        exitProcess(0)
    }

    protected fun showLoading() {
        mLoadingDialog.show()
    }

    protected fun hideLoading() {
        mLoadingDialog.hide()
    }
}
