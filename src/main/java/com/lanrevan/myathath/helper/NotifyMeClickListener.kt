/*
 * Validates a notify-me dialog form on click. If the form is valid, it closes the dialog and
 * submits the request through Global.notifyUser with the product id and the AddRemoveInterface
 * callback.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.RelativeLayout

import com.google.android.material.textfield.TextInputEditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface

internal class NotifyMeClickListener(private val edtFullName: TextInputEditText,
                                     private val activity: Activity, private val relMainHolder: RelativeLayout, private val edtEmail: TextInputEditText,
                                     private val dialog: Dialog, private val productId: Int, private val edtContactNumber: TextInputEditText,
                                     private val addRemoveInterface: AddRemoveInterface) : View.OnClickListener {

    override fun onClick(view: View) {
        // Checks run in order. The first failure shows a single snackbar and stops. The contact
        // number is never checked and may be empty.
        if (edtFullName.text.toString().isEmpty()) {
            Global.showSnackBar(activity, activity.resources.getString(R.string.plz_enter_full_name), relMainHolder)
        } else if (edtEmail.text.toString().isEmpty()) {
            Global.showSnackBar(activity, activity.resources.getString(R.string.error_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtEmail.text.toString().trim())) {
            Global.showSnackBar(activity, activity.resources.getString(R.string.error_email), relMainHolder)
        } else {
            // The dialog is dismissed before the request is sent.
            dialog.dismiss()
            Global.notifyUser(activity, productId, edtEmail.text.toString().trim(), edtFullName.text.toString(), edtContactNumber.text.toString(), relMainHolder, addRemoveInterface)
        }
    }

}
