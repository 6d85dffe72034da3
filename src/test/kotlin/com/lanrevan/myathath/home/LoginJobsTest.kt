/*
 * Robolectric tests of the login screen's jobs: logging in, registering, resetting a password,
 * guest sign-in, the social buttons, the terms link and syncing the cart and wishlist at login.
 * Screens are opened either directly with login() and an intent, or through the splash and intro
 * with fromIntro. Results are read from the test backend's user records, shared preferences, the
 * local DBHelper database and the next started activity. Form fields are reached through Kotlin
 * synthetic view properties.
 */
package com.lanrevan.myathath.home

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.pref
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.date_picker.DatePickerDialogFragment
import com.lanrevan.myathath.helper.date_picker.YearPicker
import com.lanrevan.myathath.home.Ui.logIn
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME-J7..J15: log in, register, forgot password, guest, social sign-in, cart and wishlist after login, terms. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Opens login straight away with the given extras; with no extras the guest option stays
     * hidden.
     */
    private fun login(extras: Intent = Intent()) = Shop.launch(LoginActivity::class.java, extras)

    /** The login screen as the intro's Log in or Register button opens it, after the splash set up the store. */
    private fun fromIntro(button: Int): LoginActivity {
        // The launcher returns the intro screen, whose Log in or Sign up button opens login.
        Ui.launcher().findViewById<View>(button).performClick()
        return Shop.next() as LoginActivity
    }

    /**
     * Finds a message by searching for its text anywhere on the activity.
     */
    private fun Activity.snack(t: String) = Shop.sees(this, t)

    @Test
    fun j7_logInRefusesBadInputsThenStoresTheSessionAndOpensHomeWithTheSuccessMessage() {
        val id = Shop.freshUser(signIn = false)
        val email = Shop.email(id)
        val l = fromIntro(R.id.txtLogin)
        // Checks run in order: a malformed email fails first, then a short password, and only then
        // a wrong password, which the server rejects.
        l.logIn("not-an-email", "secret12")
        assertTrue(l.snack(Shop.string(R.string.error_email)))
        l.logIn(email, "abc")
        assertTrue(l.snack(Shop.string(R.string.error_password)))
        l.logIn(email, "wrong-pass")
        assertTrue(l.snack("Invalid email or password"))
        // A failed login leaves no session behind.
        assertFalse(Global.isUserLoggedIn(Shop.app))
        l.logIn(email, "secret12")
        val home = Shop.started()
        // The session is saved to preferences as the logged-in flag, the user id and the full
        // name.
        assertEquals(listOf("yes", "$id", "Test User"), listOf(Constants.PREFS_isUSER_LOGGED_IN, Constants.PREFS_USER_ID, Constants.PREFS_USER_FULL_NAME).map { pref(it) })
        // Logging in records store code KW on the backend user.
        assertEquals("KW", Shop.backend.user(email).get("storeCode").asString)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home receives the success text in msgToShow.
        assertEquals(Shop.string(R.string.login_success_msg), home.getStringExtra("msgToShow"))
    }

    @Test
    fun j8_j15_registerWithDobGenderAndTermsCreatesTheAccount() {
        val l = fromIntro(R.id.txtSignUp)
        val email = "r${System.nanoTime()}@shop.example"
        l.edtFirstName.setText("Rana"); l.edtLastName.setText("Saleh"); l.edtEmailAddress.setText(email)
        l.edtPassword.setText("secret12"); l.edtConfirmPassword.setText("secret12")
        l.edtDOB.performClick()
        // The date picker is a dialog fragment found by its tag; its view must exist before the
        // year can be set.
        Shop.settle { l.supportFragmentManager.findFragmentByTag("DatePickerDialogFragment")?.view != null }
        val picker = (l.supportFragmentManager.findFragmentByTag("DatePickerDialogFragment") as DatePickerDialogFragment).requireView()
        picker.findViewById<YearPicker>(R.id.yearPicker).setSelectedYear("1995", false)
        picker.findViewById<View>(R.id.txtDone).performClick()
        // Only the year is checked, as the end of the shown date.
        assertTrue(l.edtDOB.text.toString().endsWith("-1995"))
        l.edtGender.performClick()
        // Confirming the gender sheet without a change picks male.
        Shop.dialog().findViewById<View>(R.id.tvDone).performClick()
        assertEquals(Shop.string(R.string.male), l.edtGender.text.toString())
        l.relLogin.performClick()
        assertTrue(l.snack(Shop.string(R.string.error_terms)))
        // Without the terms ticked, registration is refused and no backend user is made.
        assertNull(Shop.backend.user(email))
        // HOME-J15: the terms link in the form opens the Terms page
        (l.txtAccept.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(l.txtAccept) }
        // The span opens the CMS activity, whose web view must load HTML containing the terms
        // text.
        val web = shadowOf((Shop.next() as CmsActivity).findViewById<WebView>(R.id.wvCmsPages))
        assertTrue(Shop.settle { web.lastLoadDataWithBaseURL?.data?.contains("Orders are confirmed") == true })
        l.imgAccept.performClick()
        l.edtEmailAddress.setText("demo@shop.example")
        l.relLogin.performClick()
        // With the terms accepted, an email that is already registered is still refused.
        assertTrue(l.snack("This email is already registered"))
        l.edtEmailAddress.setText(email)
        l.relLogin.performClick()
        assertEquals(HomeActivity::class.java.name, Shop.started().component!!.className)
        val u = Shop.backend.user(email)
        // The backend user stores the joined name, the DOB exactly as shown, gender M and store
        // KW.
        assertEquals(listOf("Rana Saleh", l.edtDOB.text.toString(), "M", "KW"), listOf("name", "dob", "gender", "storeCode").map { u.get(it).asString })
    }

    @Test
    fun j9_forgotPasswordSendsTheResetAndShowsTheServerMessage() {
        val email = Shop.email(Shop.freshUser(signIn = false))
        val l = login()
        l.txtForgotPassword.performClick()
        // Forgot password shows its own layout on the same screen.
        assertEquals(View.VISIBLE, l.layoutForgotPassword.visibility)
        l.edtForgotEmailAddress.setText("nobody@shop.example")
        l.txtResetPassword.performClick()
        assertTrue(l.snack("No account uses this email"))
        l.edtForgotEmailAddress.setText(email)
        l.txtResetPassword.performClick()
        // Success shows as a reset token on the backend user and the forgot layout being hidden.
        assertTrue(Shop.settle { Shop.backend.user(email).has("passwordResetToken") && l.layoutForgotPassword.visibility == View.GONE })
        Shop.sees(Shop.dialog().window!!.decorView, "We have sent a link to reset your password to $email")
    }

    @Test
    fun j10_guestLoginIsOfferedOnlyFromTheCartAndSignsTheGuestIn() {
        assertEquals(View.GONE, login().txtContinueAsGuest.visibility)
        // Setting both isFromAccount and showGuestUser to yes makes the guest option available.
        val l = login(Intent().putExtra("isFromAccount", "yes").putExtra("showGuestUser", "yes"))
        l.txtContinueAsGuest.performClick()
        assertEquals(View.VISIBLE, l.layoutGuest.visibility)
        l.edtFullName.setText("Guest One")
        l.edtGuestEmailAddress.setText("demo@shop.example")
        l.txtGuest.performClick()
        // An email that already has an account cannot be used as a guest.
        assertTrue(l.snack("This email is registered, please log in"))
        val email = "g${System.nanoTime()}@shop.example"
        l.edtGuestEmailAddress.setText(email)
        l.txtGuest.performClick()
        assertTrue(Shop.settle { l.isFinishing })
        // Guest sign-in finishes login with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(l).resultCode)
        // The backend marks the account with isGuest set to 1.
        assertEquals(1, Shop.backend.user(email).get("isGuest").asInt)
        assertEquals(listOf("yes", "Guest One"), listOf(Constants.PREFS_isUSER_LOGGED_IN, Constants.PREFS_USER_FULL_NAME).map { pref(it) })
    }

    @Test
    fun j11_facebookSignInGoesToTheFacebookLoginScreen() {
        login().imgFb.performClick()
        // Only the started activity's class is checked; the Facebook flow itself never runs.
        assertEquals("com.facebook.FacebookActivity", Shop.started().component!!.className)
    }

    @Test
    fun j12_twitterSignInReachesTwitterWhichFailsOfflineWithAMessage() {
        val l = login()
        l.imgTwitter.performClick()
        // Offline, the Twitter attempt fails, shows failed_to_authenticate and leaves no session.
        assertTrue(l.snack(Shop.string(R.string.failed_to_authenticate)))
        assertFalse(Global.isUserLoggedIn(Shop.app))
    }

    @Test
    fun j13_j14_loginMergesTheOfflineCartAndDownloadsTheWishlist() {
        val id = Shop.freshUser(signIn = false)
        // Product 103 goes into the backend wishlist before login, so the login has something to
        // download.
        Shop.api("add-to-wishlist", "productId" to 103, "userId" to "$id")
        val db = DBHelper(Shop.app)
        // A local cart line for product 102 with quantity 2, added while signed out.
        db.addProductToCart(ProductsDataModel("102", "102", "Velvet armchair", "Velluto", "", "2", "180.000", "180.000", "8",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""))
        login().logIn(Shop.email(id), "secret12")
        // Takes the home start that follows login before the sync results are read.
        Shop.started()
        val line = Shop.backend.carts[id]!!.getAsJsonArray("items")[0].asJsonObject
        // After the merge, the backend cart holds entity 102 with quantity 2.
        assertEquals(listOf(102, 2), listOf(line.get("entityId").asInt, line.get("quantity").asInt))
        assertEquals(listOf("102"), db.getAllCartEntityIDs())
        assertEquals("2", db.getAllCartProductQty()[0])
        // The local cart keeps its line, and the downloaded wishlist now holds 103.
        assertTrue(db.isProductPresentInWishlist("103"))
    }
}
