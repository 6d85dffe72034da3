/*
 * Click listener that closes the bottom sheet, then reports the chosen wheel entry to a
 * WheelViewEvent.
 */
package com.lanrevan.myathath.helper

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrevan.myathath.helper.interfaces.WheelViewEvent

internal class WheelViewDoneClickListener(private val bottomSheerDialog: BottomSheetDialog, private val listener: WheelViewEvent, private val wheelView: WheelView) : View.OnClickListener {

    override fun onClick(view: View) {
        bottomSheerDialog.dismiss()
        // The reported value is one-based, so seletedIndex 0 is passed as 1.
        listener.onDoneClicked(wheelView.seletedIndex + 1)
    }
}
