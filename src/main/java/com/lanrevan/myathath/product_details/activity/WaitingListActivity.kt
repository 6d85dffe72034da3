/*
 * Sets up the toolbar, reads the product id once and hands it to the notify button's listener.
 * onCreate ends by clicking that button itself, and the same listener serves every later tap. On
 * success the note text is replaced and the button is hidden, so no further request can start from
 * here. On failure nothing changes and the button stays.
 */
package com.lanrevan.myathath.product_details.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel

/**
 * Puts the user on the back-in-stock list of a simple product (extra productID): the notify-me
 * form opens at once and can be opened again from the button until a request succeeds.
 */
class WaitingListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiting_list)

        findViewById<TextView>(R.id.txtToolbarHeader).text = getString(R.string.notify_me)
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow))
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }

        // Read once in onCreate, the lambda below captures this value for every dialog it opens.
        val productId = Global.stringToInt(intent.getStringExtra("productID"))
        val txtNotifyUser = findViewById<TextView>(R.id.txtNotifyUser)
        txtNotifyUser.setOnClickListener {
            Global.showNotifyMeDialog(this, productId, findViewById<RelativeLayout>(R.id.relMainHolder), object : AddRemoveInterface {
                override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                    findViewById<TextView>(R.id.txtWaitingListNote).text = getString(R.string.notify_success_msg)
                    txtNotifyUser.visibility = View.GONE
                }

                override fun onFail() {
                }
            })
        }
        // performClick runs the listener set just above, so it must come after setOnClickListener,
        // or the first tap would do nothing.
        txtNotifyUser.performClick()
    }
}
