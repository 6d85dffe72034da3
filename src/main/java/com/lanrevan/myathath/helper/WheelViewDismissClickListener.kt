/*
 * Click listener that only dismisses the given bottom sheet, without reporting any wheel
 * selection.
 */
package com.lanrevan.myathath.helper

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class WheelViewDismissClickListener(private val bottomSheerDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        bottomSheerDialog.dismiss()
    }
}
