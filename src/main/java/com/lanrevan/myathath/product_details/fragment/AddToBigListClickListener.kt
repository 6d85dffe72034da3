/*
 * On a tap, an empty name field shows a snackbar in fragment.relDialogMain. Otherwise the name is
 * read, the field is cleared, and fragment.createYourList is called with a BigListCreatedCallback
 * that holds this listener, so it can later reach the fragment, dialog and dialogView.
 */
package com.lanrevan.myathath.product_details.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

//Purpose - Create a new list with the entered name
internal class AddToBigListClickListener(val fragment: ProductDetailsFragment, val dialog: AlertDialog, val dialogView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        if ((dialog as Dialog).findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString().isEmpty()){
            Global.showSnackBar(fragment.mActivity as Activity?, fragment.resources.getString(R.string.plz_enter_list_name), fragment.relDialogMain)
        }else{
            val listName = dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString()
            // The name is already saved in listName, so clearing the field leaves it blank for
            // another entry while the create request runs.
            dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).setText("")
            fragment.createYourList(listName, BigListCreatedCallback(this))
        }
    }
}
