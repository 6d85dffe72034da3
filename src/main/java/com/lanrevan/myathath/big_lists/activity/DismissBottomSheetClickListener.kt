/*
 * Click listener that dismisses the BottomSheetDialog it was built with, no matter which view was
 * clicked, so one instance can serve several views.
 */
package com.lanrevan.myathath.big_lists.activity

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DismissBottomSheetClickListener(private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        bottomSheetDialog.dismiss()
    }
}
