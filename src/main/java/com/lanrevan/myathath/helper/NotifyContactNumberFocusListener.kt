/*
 * Focus listener that restyles the contact-number input. Gaining focus upper-cases the hint and
 * paints the divider in the selected colour. Losing focus paints the divider in the unselected
 * colour, and the hint stays upper-cased only when the field has text. The view argument is
 * ignored, so the listener always reads and updates the field, layout and divider it was
 * constructed with.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R

import java.util.Locale

class NotifyContactNumberFocusListener
    (private val edtContactNumber: TextInputEditText,
                                                        private val ilContactNumber: TextInputLayout,
                                                        private val activity: Activity,
                                                        private val viewDivLineContactNumber: View
    )
    : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // Null and empty text both count as blank, so clearing the field and then leaving it
            // restores the hint string's own casing.
            if (edtContactNumber.text == null || edtContactNumber.text?.isEmpty()!!) {
                ilContactNumber.hint =
                    activity.resources.getString(R.string.contact_number_hint_star)
            } else {
                ilContactNumber.hint =
                    activity.resources.getString(R.string.contact_number_hint_star).uppercase(Locale.getDefault())
            }
            viewDivLineContactNumber.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.edit_text_unselected_line
                )
            )
        } else {
            ilContactNumber.hint =
                activity.resources.getString(R.string.contact_number_hint_star).uppercase(Locale.getDefault())
            viewDivLineContactNumber.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.edit_text_selected_line
                )
            )
        }
    }
}
