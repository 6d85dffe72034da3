/*
 * Robolectric tests of the information screens: the seller application form, help-centre pages,
 * FAQ search, in-app social pages and app feedback. Each test drives real views with performClick
 * and setText. It then checks both what the screen shows, through sees, and what reached
 * Shop.backend, such as a seller request or a feedback entry. Fragments opened from the drawer or
 * the account tab are found by their tag through fragment(), which hands back the fragment's view
 * for the later steps.
 */
package com.lanrevan.myathath.lists

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.cms.activity.WebViewActivity
import com.lanrevan.myathath.faq.activity.FaqActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.row
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Seller form, FAQ, information and web pages, feedback, help centre: LIST-J24 to J29 (service hours: AccountTest). */
@RunWith(RobolectricTestRunner::class)
class InfoTest {
    /**
     * Opens home, taps the account tab and returns that same HomeActivity, so callers go on
     * working on it.
     */
    private fun account(): HomeActivity = Shop.home().also { Shop.tap(it, R.id.action_account) }

    /**
     * The shown-view condition is given to settle and its result is ignored. If the tagged
     * fragment never appears, the !! or requireView throws here, so a wrong tag fails at this
     * line.
     */
    private fun fragment(home: HomeActivity, tag: String): View {
        Shop.settle { home.supportFragmentManager.findFragmentByTag(tag)?.view?.isShown == true }
        return home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    @Test
    fun applyToBecomeASeller_J24() {
        val home = Shop.home()
        // Drawer entry 7 is expected to show the seller form under fragment tag "18".
        Shop.drawer(home, 7)
        val form = fragment(home, "18")
        assertTrue(Shop.settle { form.findViewById<View>(R.id.scrollView).isShown })
        fun text(id: Int, value: String) = form.findViewById<EditText>(id).setText(value)
        // submit clicks the submit button and expects the given message on the home screen, so
        // each call checks one validation step.
        fun submit(expect: String) { form.findViewById<View>(R.id.txtSubmit).performClick(); sees(home, expect) }
        // With every field empty the full-name message comes first. Filling name and phone moves
        // the error on to the category, so the messages follow the order of the checks.
        submit(string(R.string.plz_enter_full_name))
        text(R.id.edtFullName, "Nour Maker")
        text(R.id.edtContactNumber, "5557788")
        submit(string(R.string.plz_select_category))
        form.findViewById<View>(R.id.viewCategory).performClick()
        // Confirming the category dialog as it opens is expected to fill the field with Furniture.
        inDialog<View>(R.id.txtDone).performClick()
        assertEquals("Furniture", form.findViewById<EditText>(R.id.edtCategory).text.toString())
        // An address without an @ is refused with the valid-email message.
        text(R.id.edtEmailAddress, "nour.shop.example")
        submit(string(R.string.plz_enter_valid_email))
        text(R.id.edtEmailAddress, "nour@shop.example")
        text(R.id.edtComment, "Handmade rugs")
        submit(string(R.string.become_seller_success_msg))
        // The last stored seller request must hold each typed value under its key, plus
        // contactedFrom "A".
        val sent = Shop.backend.sellerRequests.last()
        assertEquals(listOf("Nour Maker", "5557788", "Furniture", "nour@shop.example", "Handmade rugs", "A"),
            listOf("name", "phone", "categories", "email", "comment", "contactedFrom").map { sent[it].asString })
        // A successful submit empties the form, shown here by the full-name field.
        assertEquals("", form.findViewById<EditText>(R.id.edtFullName).text.toString())
    }

    @Test
    fun helpCentreRowsFaqSearchAndInformationPages_J29_J25_J26() { // HOME-J48
        val home = account()
        home.findViewById<View>(R.id.relHelpCenter).performClick()
        val help = fragment(home, "29")
        // Each help row is paired with the "value" extra its started page carries: shipping 4,
        // cookie 7, return procedure 5, returns and exchanges 6.
        val pages = listOf(R.id.relShippingPolicy to "4", R.id.relCookiePolicy to "7", R.id.relReturnProcedure to "5", R.id.relReturnsExchange to "6")
        for ((rowId, value) in pages) {
            help.findViewById<View>(rowId).performClick()
            // nextStartedActivity removes the intent it returns, so each turn of the loop reads
            // only the intent started by that row's click.
            assertEquals(value, shadowOf(Shop.app).nextStartedActivity.getStringExtra("value"))
        }
        // Shipping is clicked again and this time the page is brought up as a CmsActivity. Its web
        // view must at some point load the policy text through loadDataWithBaseURL.
        help.findViewById<View>(R.id.relShippingPolicy).performClick()
        val cms = Shop.next() as CmsActivity
        sees(cms, string(R.string.shipping_policy))
        val web = shadowOf(cms.findViewById<WebView>(R.id.wvCmsPages))
        assertTrue(Shop.settle { web.lastLoadDataWithBaseURL?.data?.contains("Delivery within 3 to 7 working days.") == true })

        help.findViewById<View>(R.id.relFaq).performClick()
        val faq = Shop.next() as FaqActivity
        sees(faq, "Can I pay cash on delivery?")
        val rv = faq.findViewById<RecyclerView>(R.id.rvFaq)
        val all = rv.adapter!!.itemCount
        // The search ignores case: "CASH" leaves exactly one question.
        faq.findViewById<EditText>(R.id.edtSearchFaq).setText("CASH")
        assertEquals(1, rv.adapter!!.itemCount)
        row(rv, 0).findViewById<View>(R.id.txtQuestion).performClick()
        sees(faq, "Yes, in Kuwait.")
        faq.findViewById<View>(R.id.ivCancelFaq).performClick()
        // Clearing the search brings back the full count saved before filtering, and text that
        // matches nothing gives zero rows.
        assertEquals(all, rv.adapter!!.itemCount)
        faq.findViewById<EditText>(R.id.edtSearchFaq).setText("no such question")
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun anOpenedFaqAnswerDoesNotOpenAnotherQuestion_J25() {
        val faq = Shop.launch(FaqActivity::class.java)
        val rv = faq.findViewById<RecyclerView>(R.id.rvFaq)
        sees(faq, "Can I pay cash on delivery?")
        faq.findViewById<EditText>(R.id.edtSearchFaq).setText("CASH")
        // This opens the answer of the single matching question before the search is cleared.
        row(rv, 0, R.id.txtQuestion).performClick()
        sees(faq, "Yes, in Kuwait.")
        faq.findViewById<View>(R.id.ivCancelFaq).performClick()
        Shop.settle(300)
        // After cancelling, row 0 must be the first question of the full list, and its answer must
        // be collapsed rather than carried over from the opened row.
        assertEquals("How long does delivery take?", (row(rv, 0, R.id.txtQuestion) as TextView).text.toString())
        assertFalse(row(rv, 0, R.id.elFaq).isShown)
    }

    @Test
    fun socialPagesOpenInsideTheApp_J27() { // HOME-J32
        val home = Shop.home()
        // The first two social icons are checked only by the "value" extra on the intent they
        // start.
        for ((icon, link) in listOf(R.id.imgFb to Constants.FACEBOOK_LINK, R.id.imgInsta to Constants.INSTAGRAM_LINK)) {
            Shop.tap(home, icon)
            assertEquals(link, Shop.started().getStringExtra("value"))
        }
        Shop.tap(home, R.id.imgTwitter)
        val page = Shop.next() as WebViewActivity
        sees(page, string(R.string.twitter))
        val wv = page.findViewById<WebView>(R.id.webview)
        assertEquals(Constants.TWITTER_LINK, shadowOf(wv).lastLoadedUrl)
        // follow builds a main-frame GET request with a user gesture and gives it to the page's
        // web view client, as a tapped link would.
        fun follow(url: String) = shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // A tel link must start a dial intent, and a mailto link a send-to intent.
        follow("tel:+96522000000")
        assertEquals(Intent.ACTION_DIAL, shadowOf(Shop.app).nextStartedActivity.action)
        follow("mailto:help@shop.example")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(Shop.app).nextStartedActivity.action)
        // An ordinary web link stays in the same web view and becomes its last loaded URL.
        follow("https://twitter.com/ExampleStore/status/1")
        assertEquals("https://twitter.com/ExampleStore/status/1", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun sendFeedback_J28() {
        // The id returned here must match the userId stored with the feedback.
        val uid = Shop.freshUser()
        val home = account()
        home.findViewById<View>(R.id.relAppFeedback).performClick()
        val feedback = Shop.next()
        // Sending an empty comment is refused with the comment error.
        feedback.findViewById<View>(R.id.txtSend).performClick()
        sees(feedback, string(R.string.error_comment))
        feedback.findViewById<EditText>(R.id.edtComment).setText("Lovely app")
        feedback.findViewById<View>(R.id.txtSend).performClick()
        sees(feedback, "Thank you for your feedback")
        // Id and message are compared as one pair against the backend's last feedback entry.
        assertEquals(uid to "Lovely app", Shop.backend.feedback.last().let { it["userId"].asInt to it["message"].asString })
        // Confirming the thank-you dialog must finish the feedback screen.
        inDialog<View>(R.id.txtPositive).performClick()
        assertTrue(feedback.isFinishing)
    }
}
