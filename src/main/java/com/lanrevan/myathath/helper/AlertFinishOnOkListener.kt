/*
 * Click handler that dismisses the alert and then finishes the host activity, closing the whole
 * screen with one click.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AlertDialog

class AlertFinishOnOkListener(
    private val dialog: AlertDialog,
    private val activity: Activity
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        activity.finish()

    }
}
