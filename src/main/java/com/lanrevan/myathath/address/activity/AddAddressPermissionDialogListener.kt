/*
 * A click listener that only dismisses its AlertDialog, whichever view was clicked.
 */
package com.lanrevan.myathath.address.activity

import android.app.AlertDialog
import android.view.View

internal class AddAddressPermissionDialogListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
