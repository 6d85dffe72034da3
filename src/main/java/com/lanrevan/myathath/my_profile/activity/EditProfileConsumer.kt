/*
 * Handles the edit-profile response as an RxJava consumer and first hides the activity's progress
 * dialog. On status 1 with data, it shows the server message, writes the returned user fields to
 * shared preferences and closes the activity two seconds later. Any other status shows the server
 * message, and a null response shows the generic error string. Both messages appear on
 * relMainHolder.
 */
package com.lanrevan.myathath.my_profile.activity

import android.os.Handler
import android.widget.RelativeLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_profile.model.EditProfileResponseModel

import io.reactivex.functions.Consumer

/**
 * Handle the response from the edit profile request
 */
internal class EditProfileConsumer(private val activity: MyProfileActivity) : Consumer<EditProfileResponseModel> {
    override fun accept(responseModel: EditProfileResponseModel?) {

        // This runs before any branching, so the dialog is cleared on every outcome, including a
        // null response.
        activity.hideProgressDialog()

        if (responseModel != null) {
            // A null status counts as failure, the same as any value other than 1.
            if (responseModel.status != null && responseModel.status == 1) {
                // On success with null data, nothing is shown or saved and the activity stays
                // open.
                if (responseModel.data != null) {
                    var handler = Handler()
                    Global.showSnackBar(
                        activity, responseModel.message ?: "",
                        activity.findViewById<RelativeLayout>(R.id.relMainHolder)
                    )

                    // The id is stored as a string through Global.intToString, and the text fields
                    // below fall back to empty strings when null.
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_ID,
                        Global.intToString(responseModel.data!!.id)
                    )
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_FULL_NAME,
                        responseModel.data!!.name ?: ""
                    )
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_EMAIL,
                        responseModel.data!!.email ?: ""
                    )
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_GENDER,
                        responseModel.data!!.gender ?: ""
                    )
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_DOB,
                        responseModel.data!!.dob ?: ""
                    )
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_PHONE,
                        responseModel.data!!.phone ?: ""
                    )
                    // Unlike the fields above, image has no empty-string fallback and is stored
                    // through toString().
                    Global.saveStringInSharedPref(
                        activity,
                        Constants.PREFS_USER_IMAGE,
                        responseModel.data!!.image.toString()
                    )

                    // The 2000 ms delay keeps the snackbar visible before finish(), and the posted
                    // Runnable keeps a reference to the activity until it runs.
                    handler.postDelayed(Runnable {
                        activity.finish()
                    }, 2000)

                }
            } else {
                Global.showSnackBar(
                    activity, responseModel.message ?: "",
                    activity.findViewById<RelativeLayout>(R.id.relMainHolder)
                )
            }
        } else {
            Global.showSnackBar(
                activity, activity.resources.getString(R.string.error),
                activity.findViewById<RelativeLayout>(R.id.relMainHolder)
            )
        }
    }
}
