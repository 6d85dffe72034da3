/*
 * Click handler for the language alert: it closes the dialog first, then runs the callback it was
 * built with.
 */
package com.lanrevan.myathath.helper

import android.app.Dialog
import android.view.View

class LanguageAlertConfirmListener
    (private val dialog: Dialog, private val buttonClick: AlertDialogInterface) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        buttonClick.onClick()
    }
}
