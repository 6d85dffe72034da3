package com.lanrevan.myathath.product_details.fragment

import android.app.Dialog
import android.view.View

//Purpose - Dismiss the dimension confirmation dialog on click
internal class ConfirmDimensionDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Any click closes this dialog; the clicked view is not used.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
