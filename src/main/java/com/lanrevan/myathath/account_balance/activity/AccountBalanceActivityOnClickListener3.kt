/*
 * A singleton click listener whose onClick ignores the clicked view.
 */
package com.lanrevan.myathath.account_balance.activity

import android.view.View

internal object AccountBalanceActivityOnClickListener3 : View.OnClickListener {
   override fun onClick(v: View) {
   }
}
