package com.obravik.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import com.obravik.CoreApplication
import com.obravik.app.MainActivity
import com.obravik.app.R
import com.obravik.constance.KEY
import com.obravik.model.MessageEvent
import com.obravik.utils.LogUtil
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Foreground service that vibrates for mStrongValue ms every mRepeatValue ms. A partial wake lock
 * keeps the timer firing while the screen is off.
 */
class VibrateService : Service() {
    private lateinit var mWakeLock: PowerManager.WakeLock
    private lateinit var mVibrator: Vibrator
    private var mStrongValue = 500L
    private var mRepeatValue = 1000L

    companion object {
        const val CHANNEL_ID = "vibrate_channel"
        const val NOTIFICATION_ID = 25242
    }

    /**
     * Must run once per instance because EventBus throws when the same subscriber registers twice.
     * ServiceController.start only starts the service when it is not already running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotification()
        EventBus.getDefault().register(this)
        // START_STICKY makes the system recreate the service after a kill and call onStartCommand
        // with a null intent; the intent is unused.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        // Acquired without a timeout, so it is held until onDestroy releases it.
        mWakeLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, packageName)
        mWakeLock.acquire()
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        loadSettingValue()
        startTimer()
    }

    private fun loadSettingValue() {
        //get setting values
        mStrongValue = CoreApplication.instance.tinyDB.getIntWithDefault(KEY.STRONG, 5) * 100L
        mRepeatValue = CoreApplication.instance.tinyDB.getIntWithDefault(KEY.REPEAT, 5) * 200L

        //protect value of strong
        if (mStrongValue == 0L){
            mStrongValue = 500L
        }

        //protect value of repeat
        if (mRepeatValue == 0L){
            mRepeatValue = 1000L
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mWakeLock.release()
        stopTimer()
        EventBus.getDefault().unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    //========================================================
    //              Notification & Channel Service
    //========================================================

    private fun createNotification(){
        LogUtil.d()
        createNotificationChannel()
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("is running")
            .setOngoing(true)  //Make the notification unable to dismiss and swipe to remove if set true
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.ic_baseline_vibration_24)
        val intent = Intent(this, MainActivity::class.java)
        // The request code is the current time truncated to Int. FLAG_IMMUTABLE sets the
        // mutability that API 31 and later require.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        notificationBuilder.setContentIntent(pendingIntent)
        /**
         * If you are using a foregroundServiceType in your app's manifest file,
         * specify the same foregroundServiceType parameter in your
         * call to startForeground().
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, notificationBuilder.build())
        } else {
            startForeground(
                NOTIFICATION_ID,
                notificationBuilder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        }
    }

    private fun createNotificationChannel() {
        //Create Notification Channel for Android at 8.0 and API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val description = getString(R.string.app_description)
            // Low importance keeps the ongoing notification silent.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    //========================================================
    //              Vibrate Service
    //========================================================

    private fun makeVibrate(){
        if (mVibrator.hasVibrator()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createOneShot(mStrongValue, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // Before API 26 the duration is passed directly in milliseconds.
                mVibrator.vibrate(mStrongValue)
            }
        }
    }

    private lateinit var mTimer: Timer

    private fun startTimer() {
        //set a new Timer
        mTimer = Timer()

        //schedule the timer, after the first 200ms the TimerTask will run
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, not the main thread.
                makeVibrate()
            }
        }
        // First buzz after 200 ms, then every mRepeatValue ms. The period is fixed here, so a new
        // value needs a restart.
        mTimer.schedule(timerTask, 200, mRepeatValue)
    }

    private fun stopTimer() {
        // Discards pending runs; it does not cut off a vibration already in progress.
        mTimer.cancel()
    }

    //========================================================
    //              Event Bus
    //========================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Runs on the main thread. The timer is stopped and started again so the reloaded repeat
        // value takes effect.
        LogUtil.d()
        loadSettingValue()

        stopTimer()
        startTimer()
    }
}
