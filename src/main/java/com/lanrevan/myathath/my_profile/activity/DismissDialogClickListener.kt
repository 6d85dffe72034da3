package com.lanrevan.myathath.my_profile.activity

import android.app.AlertDialog
import android.view.View

/**
 * Dismiss the specified dialog when clicked
 */
internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    /**
     * The clicked view is ignored, so any view can share this listener.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
