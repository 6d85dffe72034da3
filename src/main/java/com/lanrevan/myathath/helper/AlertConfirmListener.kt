/*
 * Click handler that first dismisses the dialog it holds, then runs the confirm callback given to
 * it.
 */
package com.lanrevan.myathath.helper

import android.app.Dialog
import android.view.View

class AlertConfirmListener
    (private val dialog: Dialog, private val buttonClick: AlertDialogInterface)
    : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        buttonClick.onClick()

    }
}
