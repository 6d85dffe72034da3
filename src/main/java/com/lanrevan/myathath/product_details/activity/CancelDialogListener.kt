/*
 * Click handler that closes the AlertDialog given at construction; the clicked view is ignored.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.AlertDialog
import android.view.View

internal class CancelDialogListener(private val dialog: AlertDialog) : View.OnClickListener {

    //cancels big list dialog
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
