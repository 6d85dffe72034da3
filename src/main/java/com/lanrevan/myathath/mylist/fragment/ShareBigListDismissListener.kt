/*
 * Click listener that dismisses the given AlertDialog, ignoring the clicked view.
 */
package com.lanrevan.myathath.mylist.fragment

import android.app.AlertDialog
import android.view.View

internal class ShareBigListDismissListener(private val dialog: AlertDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        this.dialog.dismiss()
    }
}
