/*
 * Shows the help menu inside HomeActivity: onCreateView inflates the layout, and onViewCreated
 * then mirrors the row arrows for non-English languages, applies the regular font and wires each
 * row's click. onCreate must run first, because it caches the host activity that the later steps
 * use as their Context. Every row except FAQ opens CmsActivity with a localized title in
 * "strTitle" and a fixed string in "value". The FAQ row opens FaqActivity with no extras.
 */
package com.lanrevan.myathath.account.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.faq.activity.FaqActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity

class HelpFragment : Fragment() {

    /**
     * Set in onCreate and used as the Context for the language check and for every Intent. Reading
     * it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: HomeActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails with an exception if the fragment is hosted by any activity other than
        // HomeActivity.
        mActivity = activity as HomeActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These helpers call requireView(), which works only after onCreateView has returned the
        // inflated view, so they cannot run from onCreate.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    private fun initializeFields() {
        // Flip the arrows for right-to-left languages
        if (!Global.isEnglishLanguage(mActivity)) {
            requireView().findViewById<ImageView>(R.id.ivArrowShippingPolicy).rotation = 180f
            requireView().findViewById<ImageView>(R.id.ivArrowReturnProcedure).rotation = 180f
            requireView().findViewById<ImageView>(R.id.ivArrowFaq).rotation = 180f
            requireView().findViewById<ImageView>(R.id.ivArrowReturnsExchange).rotation = 180f
        }
    }


    private fun setFonts() {
        // All five labels get the same shared typeface from Global, so changing Global.fontRegular
        // restyles the whole menu.
        requireView().findViewById<TextView>(R.id.txtShippingPolicy).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtCookiePolicy).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtReturnProcedure).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtFaq).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtReturnsExchange).typeface = Global.fontRegular
    }

    private fun onClickListeners() {
        // The title is read from resources when the row is clicked, so it follows the app's
        // current language. The "value" string is passed exactly as written and differs for each
        // row.
        requireView().findViewById<RelativeLayout>(R.id.relShippingPolicy).setOnClickListener {
            val intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", this.resources.getString(R.string.shipping_policy))
            intent.putExtra("value", "4")
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.relCookiePolicy).setOnClickListener {
            val intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", getResources().getString(R.string.cookie_policy))
            intent.putExtra("value", "7")
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.relReturnProcedure).setOnClickListener {
            val intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", this.resources.getString(R.string.return_procedure))
            intent.putExtra("value", "5")
            startActivity(intent)
        }
        // Unlike the other rows, this one opens FaqActivity and attaches neither a title nor a
        // value.
        requireView().findViewById<RelativeLayout>(R.id.relFaq).setOnClickListener {
            val intent = Intent(mActivity, FaqActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.relReturnsExchange).setOnClickListener {
            val intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", this.resources.getString(R.string.returns_exchange))
            intent.putExtra("value", "6")
            startActivity(intent)
        }
    }
}
