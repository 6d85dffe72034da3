/*
 * Click handler that dismisses the dialog and then invokes the callback, in that order.
 */
package com.lanrevan.myathath.helper

import android.app.Dialog
import android.view.View

class AlertSingleButtonConfirmListener(
    private val dialog: Dialog,
    private val buttonClick: AlertDialogInterface
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        buttonClick.onClick()
    }
}
