/*
 * Click handler that dismisses the Dialog passed in; the clicked view is not used.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.Dialog
import android.view.View

internal class DimensionDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    //    Dismiss confirm dimension dialog
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
