/*
 * Robolectric tests of the profile screen. profileOf creates a new account and opens its profile
 * from the account tab. Fields are then edited and saved, and the result is checked on the backend
 * user record and in shared preferences. Validation is tested one rule at a time, by filling just
 * enough fields to reach the next check.
 */
package com.lanrevan.myathath.lists

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.my_profile.activity.MyProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My profile: LIST-J21 to J23. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /** A new account named [name], at its profile screen opened from the account tab; returns its id and the screen. */
    private fun profileOf(name: String): Pair<Int, MyProfileActivity> {
        // The returned id is used later to read the account's backend record.
        val uid = Shop.freshUser(name)
        val home = Shop.home()
        home.findViewById<View>(R.id.action_account).performClick()
        // The user card is clicked only after its shown state has been given to settle.
        Shop.settle { home.findViewById<View>(R.id.cvUserInfo)?.isShown == true }
        home.findViewById<View>(R.id.cvUserInfo).performClick()
        return uid to Shop.next() as MyProfileActivity
    }

    @Test
    fun editProfilePasswordAndPicture_J21_J22_J23() {
        val (uid, profile) = profileOf("Lena Test")
        fun field(id: Int) = profile.findViewById<EditText>(id)
        fun save(expect: String) { profile.findViewById<View>(R.id.txtSave).performClick(); sees(profile, expect) }
        // The full name is split at its first space: the first word goes to the first-name field
        // and the rest to the last-name field.
        assertEquals("Lena" to "Test", field(R.id.edtFirstName).text.toString() to field(R.id.edtLastName).text.toString())

        // Password rules, then a wrong current password refused by the server.
        field(R.id.edtCurrentPassword).setText("secret12")
        // A current password with no new one gives the new-password error. Then "abc" is refused,
        // and then "better1" against "better2" fails the confirmation.
        save(string(R.string.error_new_password))
        field(R.id.edtNewPassword).setText("abc")
        save(string(R.string.error_password))
        field(R.id.edtNewPassword).setText("better1")
        field(R.id.edtConfNewPassword).setText("better2")
        save(string(R.string.error_confirm_password))
        field(R.id.edtConfNewPassword).setText("better1")
        field(R.id.edtCurrentPassword).setText("wrong12")
        // Once the local rules pass, the server refuses the wrong current password, and the screen
        // must stay open.
        save("Your old password is incorrect")
        assertTrue(!profile.isFinishing)

        field(R.id.edtCurrentPassword).setText("secret12")
        field(R.id.edtLastName).setText("Stone")
        field(R.id.edtContactNumber).setText("5551234")
        // With the camera permission granted, choosing take photo starts the capture intent
        // directly.
        shadowOf(Shop.app).grantPermissions(Manifest.permission.CAMERA)
        profile.findViewById<View>(R.id.cvProfileImage).performClick()
        inDialog<View>(R.id.txtTakePhoto).performClick()
        val camera = shadowOf(Shop.app).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The result hands back an 8 by 8 bitmap in the "data" extra, as the profile expects from
        // the capture.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        save("Your profile has been updated")

        val user = Shop.backend.user(uid)
        // The saved name joins the first name and the edited last name, and the password becomes
        // the new one.
        assertEquals(listOf("Lena Stone", "5551234", "better1"), listOf("name", "phone", "password").map { user[it].asString })
        // The uploaded image path must start with uploads/user followed by the id and a dash. The
        // image stored in preferences must end with that same path.
        assertTrue(user["image"].asString.startsWith("uploads/user$uid-"))
        assertEquals("Lena Stone", Global.getStringFromSharedPref(Shop.app, Constants.PREFS_USER_FULL_NAME))
        assertTrue(Global.getStringFromSharedPref(Shop.app, Constants.PREFS_USER_IMAGE).endsWith(user["image"].asString))
        // After the success message the screen must finish on its own.
        assertTrue(Shop.settle { profile.isFinishing })
    }

    @Test
    fun aThreeWordNameSurvivesASave_J21() {
        val (uid, profile) = profileOf("Rania Al Sabah")
        // With three words, everything after the first space becomes the last name.
        assertEquals("Al Sabah", profile.findViewById<EditText>(R.id.edtLastName).text.toString())
        profile.findViewById<View>(R.id.txtSave).performClick()
        sees(profile, "Your profile has been updated")
        // Saving without edits must write the same three-word full name back to both the backend
        // and preferences.
        assertEquals("Rania Al Sabah", Shop.backend.user(uid)["name"].asString)
        assertEquals("Rania Al Sabah", Global.getStringFromSharedPref(Shop.app, Constants.PREFS_USER_FULL_NAME))
    }
}
