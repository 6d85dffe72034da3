package com.lanrevan.myathath.lists

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.cms.activity.WebViewActivity
import com.lanrevan.myathath.faq.activity.FaqActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.lists.Kit.inDialog
import com.lanrevan.myathath.lists.Kit.row
import com.lanrevan.myathath.lists.Kit.see
import com.lanrevan.myathath.lists.Kit.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Seller form, FAQ, information and web pages, feedback, help centre, service hours: LIST-J24 to J30. */
@RunWith(RobolectricTestRunner::class)
class InfoTest {
    private fun account(): HomeActivity {
        val home = Kit.home()
        home.findViewById<View>(R.id.action_account).performClick()
        Shop.settle { home.findViewById<View>(R.id.relHelpCenter)?.isShown == true }
        return home
    }

    private fun fragment(home: HomeActivity, tag: String): View {
        Shop.settle { home.supportFragmentManager.findFragmentByTag(tag)?.view?.isShown == true }
        return home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    @Test
    fun applyToBecomeASeller_J24() {
        val home = Kit.home()
        Kit.drawer(home, 7)
        val form = fragment(home, "18")
        assertTrue(Shop.settle { form.findViewById<View>(R.id.scrollView).isShown })
        fun text(id: Int, value: String) = form.findViewById<EditText>(id).setText(value)
        fun submit(expect: String) { form.findViewById<View>(R.id.txtSubmit).performClick(); see(home, expect) }
        submit(str(R.string.plz_enter_full_name))
        text(R.id.edtFullName, "Nour Maker")
        text(R.id.edtContactNumber, "5557788")
        submit(str(R.string.plz_select_category))
        form.findViewById<View>(R.id.viewCategory).performClick()
        inDialog<View>(R.id.txtDone).performClick()
        assertEquals("Furniture", form.findViewById<EditText>(R.id.edtCategory).text.toString())
        text(R.id.edtEmailAddress, "nour.shop.example")
        submit(str(R.string.plz_enter_valid_email))
        text(R.id.edtEmailAddress, "nour@shop.example")
        text(R.id.edtComment, "Handmade rugs")
        submit(str(R.string.become_seller_success_msg))
        val sent = Shop.backend.sellerRequests.last()
        assertEquals(listOf("Nour Maker", "5557788", "Furniture", "nour@shop.example", "Handmade rugs", "A"),
            listOf("name", "phone", "categories", "email", "comment", "contactedFrom").map { sent[it].asString })
        assertEquals("", form.findViewById<EditText>(R.id.edtFullName).text.toString())
    }

    @Test
    fun helpCentreRowsFaqSearchAndInformationPages_J29_J25_J26() {
        val home = account()
        home.findViewById<View>(R.id.relHelpCenter).performClick()
        val help = fragment(home, "29")
        val pages = listOf(R.id.relShippingPolicy to "4", R.id.relCookiePolicy to "7", R.id.relReturnProcedure to "5", R.id.relReturnsExchange to "6")
        for ((rowId, value) in pages) {
            help.findViewById<View>(rowId).performClick()
            assertEquals(value, shadowOf(Shop.app).nextStartedActivity.getStringExtra("value"))
        }
        help.findViewById<View>(R.id.relShippingPolicy).performClick()
        val cms = Kit.next() as CmsActivity
        see(cms, str(R.string.shipping_policy))
        val web = shadowOf(cms.findViewById<WebView>(R.id.wvCmsPages))
        assertTrue(Shop.settle { web.lastLoadDataWithBaseURL?.data?.contains("Delivery within 3 to 7 working days.") == true })

        help.findViewById<View>(R.id.relFaq).performClick()
        val faq = Kit.next() as FaqActivity
        see(faq, "Can I pay cash on delivery?")
        val rv = faq.findViewById<RecyclerView>(R.id.rvFaq)
        val all = rv.adapter!!.itemCount
        faq.findViewById<EditText>(R.id.edtSearchFaq).setText("CASH")
        assertEquals(1, rv.adapter!!.itemCount)
        row(rv, 0).findViewById<View>(R.id.txtQuestion).performClick()
        see(faq, "Yes, in Kuwait.")
        faq.findViewById<View>(R.id.ivCancelFaq).performClick()
        assertEquals(all, rv.adapter!!.itemCount)
        faq.findViewById<EditText>(R.id.edtSearchFaq).setText("no such question")
        assertEquals(0, rv.adapter!!.itemCount)

        home.onBackPressed()
        Shop.settle { home.findViewById<View>(R.id.relAboutMyAthath)?.isShown == true }
        home.findViewById<View>(R.id.relAboutMyAthath).performClick()
        val about = Kit.next() as CmsActivity
        see(about, str(R.string.about_my_athath))
        assertTrue(Shop.settle { shadowOf(about.findViewById<WebView>(R.id.wvCmsPages)).lastLoadDataWithBaseURL?.data?.contains("We bring furniture") == true })
    }

    @Test
    fun externalPageInsideTheApp_J27() {
        Kit.home().findViewById<View>(R.id.imgTwitter).performClick()
        val page = Kit.next() as WebViewActivity
        see(page, str(R.string.twitter))
        val wv = page.findViewById<WebView>(R.id.webview)
        assertEquals(Constants.TWITTER_LINK, shadowOf(wv).lastLoadedUrl)
        fun follow(url: String) = shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        follow("tel:+96522000000")
        assertEquals(Intent.ACTION_DIAL, shadowOf(Shop.app).nextStartedActivity.action)
        follow("mailto:help@shop.example")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(Shop.app).nextStartedActivity.action)
        follow("https://twitter.com/ExampleStore/status/1")
        assertEquals("https://twitter.com/ExampleStore/status/1", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun sendFeedbackAndSeeServiceHours_J28_J30() {
        val uid = Kit.freshUser()
        val home = account()
        home.findViewById<View>(R.id.relAppFeedback).performClick()
        val feedback = Kit.next()
        feedback.findViewById<View>(R.id.txtSend).performClick()
        see(feedback, str(R.string.error_comment))
        feedback.findViewById<EditText>(R.id.edtComment).setText("Lovely app")
        feedback.findViewById<View>(R.id.txtSend).performClick()
        see(feedback, "Thank you for your feedback")
        assertEquals(uid to "Lovely app", Shop.backend.feedback.last().let { it["userId"].asInt to it["message"].asString })
        inDialog<View>(R.id.txtPositive).performClick()
        assertTrue(feedback.isFinishing)

        assertTrue(Shop.settle { Global.workingTimesEn.isNotEmpty() })
        home.findViewById<View>(R.id.relQuickService).performClick()
        val service = Kit.next()
        val settings = Shop.backend.seed["settings"].asJsonObject
        see(service, settings["addressEn"].asString)
        see(service, settings["workingTimesEn"].asString.replace(Regex("<[^>]*>"), ""))
    }
}
