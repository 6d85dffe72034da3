/*
 * Focus listener for the full-name input that switches hint casing and divider colour as focus
 * moves. Focus in always upper-cases the hint and sets the selected divider colour; focus out sets
 * the unselected colour. It ignores the view argument and works only on the field, layout and
 * divider given to its constructor.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R

import java.util.Locale

class NotifyFullNameFocusListener
    (private val edtFullName: TextInputEditText,
                                                  private val ilFullName: TextInputLayout,
                                                  private val activity: Activity,
                                                  private val viewDivLineFullName: View
    )
    : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            // Blank here means null or empty text. For example, a field holding only a space is
            // not blank, so its hint stays upper-cased.
            if (edtFullName.text == null || edtFullName.text?.isEmpty()!!) {
                ilFullName.hint =
                    activity.resources.getString(R.string.full_name_hint_star)
            } else {
                ilFullName.hint =
                    activity.resources.getString(R.string.full_name_hint_star).uppercase(Locale.getDefault())
            }
            viewDivLineFullName.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.edit_text_unselected_line
                )
            )
        } else {
            ilFullName.hint =
                activity.resources.getString(R.string.full_name_hint_star).uppercase(Locale.getDefault())
            viewDivLineFullName.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.edit_text_selected_line
                )
            )
        }
    }
}
