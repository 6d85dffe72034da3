/*
 * Click handler for the language alert whose only action is to dismiss the dialog.
 */
package com.lanrevan.myathath.helper

import android.app.Dialog
import android.view.View

class LanguageAlertDismissListener
    (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
