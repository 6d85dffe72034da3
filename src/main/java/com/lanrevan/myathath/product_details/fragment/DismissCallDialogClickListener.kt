package com.lanrevan.myathath.product_details.fragment

import android.app.AlertDialog
import android.view.View

//Purpose - Hide call dialog on click
internal class DismissCallDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any click closes the call dialog; the clicked view is not used.
        dialog.dismiss()
    }
}
