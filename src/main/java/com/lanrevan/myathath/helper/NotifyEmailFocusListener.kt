/*
 * Focus listener for the email input. On focus the hint is upper-cased and the divider takes the
 * selected colour; on blur the divider takes the unselected colour. The view argument is ignored,
 * and it always acts on edtEmail, ilEmail and viewDivLineEmail.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R

import java.util.Locale

class NotifyEmailFocusListener
    (private val edtEmail: TextInputEditText,
                                           private val ilEmail: TextInputLayout,
                                           private val activity: Activity,
                                           private val viewDivLineEmail: View
    )
    : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // On blur, a null or empty field gets the hint in its resource casing, while any typed
            // text keeps the hint upper-cased.
            if (edtEmail.text == null || edtEmail.text?.isEmpty()!!) {
                ilEmail.hint =
                    activity.resources.getString(R.string.email_address_hint_star)
            } else {
                ilEmail.hint =
                    activity.resources.getString(R.string.email_address_hint_star).uppercase(Locale.getDefault())
            }
            viewDivLineEmail.setBackgroundColor(ContextCompat.getColor(activity, R.color.edit_text_unselected_line))
        } else {
            ilEmail.hint =
                activity.resources.getString(R.string.email_address_hint_star).uppercase(Locale.getDefault())
            viewDivLineEmail.setBackgroundColor(ContextCompat.getColor(activity, R.color.edit_text_selected_line))
        }
    }
}
