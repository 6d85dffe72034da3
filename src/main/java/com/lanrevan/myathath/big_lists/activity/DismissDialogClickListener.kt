/*
 * Click listener that dismisses its given AlertDialog whenever the view it is attached to is
 * clicked.
 */
package com.lanrevan.myathath.big_lists.activity

import android.app.AlertDialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
