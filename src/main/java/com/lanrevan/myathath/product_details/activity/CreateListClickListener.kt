/*
 * Handles the create-list button: an empty name shows a snackbar, otherwise the name is read, the
 * field cleared and createYourList called with a BigListCreatedCallback pointing back here.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.AlertDialog
import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

class CreateListClickListener(
        val activity: ProductDetailActivity,
        val dialog: AlertDialog,
        val dialogView: View) : View.OnClickListener {

    //Checks validations and create list
    override fun onClick(v: View?) {
        if (dialog.findViewById<TextInputEditText>(R.id.edtNameYourList)!!.text.toString().isEmpty()) {
            Global.showSnackBar(activity, activity.resources.getString(R.string.plz_enter_list_name), activity.relDialogMain)
        } else {
            val listName = dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList)!!.text.toString()
            // The field is cleared before the request, so the name is captured in listName first.
            dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList)!!.setText("")
            activity.createYourList(listName, BigListCreatedCallback(this))
        }
    }
}
