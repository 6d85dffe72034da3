/*
 * Click handler for a single-button alert: clicking only dismisses the dialog, and nothing else
 * runs.
 */
package com.lanrevan.myathath.helper

import android.view.View

import androidx.appcompat.app.AlertDialog

class AlertOneButtonListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()

    }
}
