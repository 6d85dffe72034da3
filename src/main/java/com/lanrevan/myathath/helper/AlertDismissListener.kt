/*
 * Click handler whose only effect is to dismiss the dialog it was given.
 */
package com.lanrevan.myathath.helper

import android.app.Dialog
import android.view.View

class AlertDismissListener
    (private val dialog: Dialog)
    : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
