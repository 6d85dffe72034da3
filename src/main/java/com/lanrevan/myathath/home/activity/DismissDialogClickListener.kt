/*
 * Click listener that closes the AlertDialog given to its constructor whenever the attached view
 * is tapped.
 */
package com.lanrevan.myathath.home.activity

import android.app.AlertDialog
import android.view.View

internal class DismissDialogClickListener : View.OnClickListener {
    private val dialog: AlertDialog

    constructor(dialog: AlertDialog) {
        this.dialog = dialog
    }

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
