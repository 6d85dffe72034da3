/*
 * Click handler that dismisses the AlertDialog it was built with, whatever view was clicked.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.AlertDialog
import android.view.View

internal class CallDialogCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    //cancels call dialog
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
