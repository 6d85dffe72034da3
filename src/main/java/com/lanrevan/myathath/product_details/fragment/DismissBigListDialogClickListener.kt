package com.lanrevan.myathath.product_details.fragment

import android.app.AlertDialog
import android.view.View

//Purpose - Hide big list dialog on click
internal class DismissBigListDialogClickListener(private val dialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The dialog must be non-null by click time, or !! throws.
        dialog!!.dismiss()
    }
}
