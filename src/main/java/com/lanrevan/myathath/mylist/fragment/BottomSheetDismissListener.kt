/*
 * Click listener that dismisses the BottomSheetDialog passed to it, no matter which view was
 * clicked.
 */
package com.lanrevan.myathath.mylist.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetDismissListener internal constructor(private val bottomSheerDialog: BottomSheetDialog) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        bottomSheerDialog.dismiss()
    }
}
