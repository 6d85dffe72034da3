/*
 * Click listener that dismisses the bottom sheet dialog it was built with, whichever view was
 * clicked.
 */
package com.lanrevan.myathath.login.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class GenderPickerDismissListener(private val bottomSheerDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        bottomSheerDialog.dismiss()
    }
}
