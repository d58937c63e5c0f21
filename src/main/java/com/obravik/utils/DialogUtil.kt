/*
 * Builds the app's small dialogs: the purchase sheet, a bottom sheet with a title, a message and
 * an OK button, the theme chooser and the rating prompt. The theme chooser maps list positions to
 * night modes through NIGHT_MODES and stores the choice in TinyDB, from which CoreApplication
 * applies it at the next start.
 */
package com.obravik.utils

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.obravik.CoreApplication
import com.obravik.app.R
import com.obravik.constance.KEY
import com.obravik.payment.InAppPurchaseDialogFragment

object DialogUtil {
    /**
     * The entries of R.array.themes must follow this order: position 0 is MODE_NIGHT_NO, 1 is
     * MODE_NIGHT_YES and 2 is MODE_NIGHT_FOLLOW_SYSTEM.
     */
    private val NIGHT_MODES = intArrayOf(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    fun showRemoveAdsDialog(activity: FragmentActivity) {
        // The fragment tag is the class's simple name.
        InAppPurchaseDialogFragment().show(activity.supportFragmentManager, InAppPurchaseDialogFragment::class.java.simpleName)
    }

    fun showBottomDialog(activity: Activity, title: String, message: String, action: (() -> Unit)? = null) {
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(TextView(activity).apply { text = title; textSize = 20f })
        layout.addView(TextView(activity).apply { text = message })
        layout.addView(MaterialButton(activity).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                // The sheet is dismissed before the optional action runs.
                dialog.dismiss()
                action?.invoke()
            }
        })
        dialog.setContentView(layout)
        dialog.show()
    }

    fun showThemeSettingDialog(activity: Activity) {
        val tinyDB = CoreApplication.instance.tinyDB
        // A stored value that is not in NIGHT_MODES gives -1, which leaves no item checked.
        val checked = NIGHT_MODES.indexOf(tinyDB.getIntWithDefault(KEY.THEME, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        AlertDialog.Builder(activity)
            .setTitle(R.string.theme)
            .setSingleChoiceItems(R.array.themes, checked) { dialog, which ->
                tinyDB.putInt(KEY.THEME, NIGHT_MODES[which])
                // For example, tapping position 1 stores MODE_NIGHT_YES, closes the list and then
                // applies the mode, which makes AppCompat recreate running activities.
                dialog.dismiss()
                AppCompatDelegate.setDefaultNightMode(NIGHT_MODES[which])
            }
            .show()
    }

    fun showRateDialog(activity: Activity) {
        // Rate opens this app's own Play listing; Later only closes the prompt.
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate) { _, _ -> openGooglePlay(activity, activity.packageName) }
            .setNegativeButton(R.string.later, null)
            .show()
    }
}
