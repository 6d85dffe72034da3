/*
 * Closes the given alert dialog on any click, ignoring which view was tapped.
 */
package com.lanrevan.myathath.reminder.fragment

import android.app.AlertDialog
import android.view.View

internal class DeleteReminderAlertDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
