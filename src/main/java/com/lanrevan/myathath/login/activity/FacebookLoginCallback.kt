/*
 * Handles the Facebook login result for LoginActivity. On success it asks the Graph API for the
 * user's profile and copies the name, the id and, when present, the email and birthday into the
 * activity. It then ends the Facebook session and hands over to socialLoginUser("F"), but only if
 * an email is set. Failures show the error_fb snackbar in relMainHolder.
 */
package com.lanrevan.myathath.login.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import org.json.JSONException

internal class FacebookLoginCallback(private val activity: LoginActivity) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {

        val request = GraphRequest.newMeRequest(
                loginResult.accessToken
        ) { jsonObject, response ->

            println("FB Login :: $response")

            // A null jsonObject means the Graph request returned no profile, so only the snackbar
            // is shown.
            if (jsonObject == null) {
                Global.showSnackBar(activity, activity.resources.getString(R.string.error_fb), activity.findViewById<RelativeLayout>(R.id.relMainHolder))
                return@newMeRequest
            }


            try {
                // getString throws if first_name, last_name or id is absent; the catch then only
                // logs out and shows no message.
                activity.strNameSocial = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name")
                activity.strFBSocialID = jsonObject.getString("id")
                if (jsonObject.has("email")) {
                    activity.strEmailSocial = jsonObject.getString("email")
                }

                if (jsonObject.has("birthday")) {
                    activity.strUserDobSocial = jsonObject.getString("birthday")
                }

                LoginManager.getInstance().logOut()


                // An absent or empty email stops here with the error snackbar instead of the app
                // login.
                if (activity.strEmailSocial == null || activity.strEmailSocial!!.isEmpty()) {

                    Global.showSnackBar(activity, activity.resources.getString(R.string.error_fb), activity.findViewById<RelativeLayout>(R.id.relMainHolder))


                } else {

                    activity.socialLoginUser("F")


                }


            } catch (e: JSONException) {
                e.printStackTrace()

                LoginManager.getInstance().logOut()
            }

        }

        val parameters = Bundle()

        // The fields string lists what the profile may contain; email and birthday are read above
        // only when they are returned.
        parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")

        request.parameters = parameters

        request.executeAsync()

    }


    /**
     * A cancelled login shows nothing.
     */
    override fun onCancel() {

    }


    override fun onError(exception: FacebookException) {

        Global.showSnackBar(activity, activity.resources.getString(R.string.error_fb), activity.findViewById<RelativeLayout>(R.id.relMainHolder))


    }
}
