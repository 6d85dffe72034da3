/*
 * Drives the reminders screen under Robolectric against the fake backend, for a fresh signed-in
 * user with a reminder seeded through Shop.api. The first test follows one reminder list through
 * add, validation, edit and delete. Each step checks both the screen and what the backend stored,
 * read through the local mine() filter on the user's id. pickNextYear must run right after the
 * date field is tapped, because it expects the date popup first and a separate time popup after
 * it. The second test checks that the noon hour is written with PM in both the list and the edit
 * field.
 */
package com.lanrevan.myathath.lists

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.date_picker.WheelPicker
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Reminders: LIST-J17 to J20. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /** Picks a date a year ahead on the date wheels, then the shown time. */
    private fun pickNextYear() {
        // The latest popup is the date wheel that the date-field tap opened. Moving the third
        // wheel to position 1 without animation is what makes the year one ahead, as the
        // stored-value check later expects.
        val date = shadowOf(Shop.app).latestPopupWindow
        date.contentView.findViewById<WheelPicker<String>>(R.id.wheelThird).setCurrentPosition(1, false)
        date.contentView.findViewById<View>(R.id.txtConfirm).performClick()
        // Confirming the date must open a new popup for the time. The assertion proves this is a
        // different window and that the date popup has closed. Confirming it then accepts whatever
        // time is already shown.
        val time = shadowOf(Shop.app).latestPopupWindow
        assertTrue(date !== time && !date.isShowing)
        time.contentView.findViewById<View>(R.id.txtConfirm).performClick()
    }

    /**
     * One account, one seeded reminder: list, add, the empty-date rule for a second add, edit and
     * delete, with each backend change read back.
     */
    @Test
    fun seeAddEditAndDeleteReminders_J17_J18_J19_J20() {
        val uid = Shop.freshUser()
        Shop.api("add-reminder", "title" to "Mum's birthday", "notes" to "Flowers", "reminderDatetime" to "2031-05-01 10:30:00", "userId" to uid)
        // mine() re-reads the backend on each call, so later checks see reminders added or deleted
        // after this point.
        fun mine() = Shop.backend.reminders.filter { it["userId"].asInt == uid }
        val home = Shop.home()
        Shop.drawer(home, 3)
        sees(home, "Mum's birthday")
        // The seeded "yyyy-MM-dd HH:mm:ss" value is listed as day, short month, year and a 12-hour
        // time, so 10:30 shows as 10:30 AM.
        sees(home, "01 May 2031, 10:30 AM")

        val form = home.findViewById<View>(R.id.layoutAddReminder)
        val title = home.findViewById<EditText>(R.id.edtTitle)
        val save = home.findViewById<View>(R.id.txtAddReminder)
        home.findViewById<View>(R.id.linAddReminder).performClick()
        assertTrue(form.isShown)
        // Validation runs in a fixed order. With nothing filled in, the title message comes first.
        // Once a title is set, the date message follows.
        save.performClick()
        sees(home, string(R.string.plz_enter_title))
        title.setText("Housewarming")
        save.performClick()
        sees(home, string(R.string.plz_select_date))
        home.findViewById<View>(R.id.edtReminderDate).performClick()
        pickNextYear()
        home.findViewById<EditText>(R.id.edtNotes).setText("Bring cake")
        save.performClick()
        // The form hides only when the save went through, so this also waits for the server's
        // answer.
        assertTrue(Shop.settle { !form.isShown })
        sees(home, "Housewarming")
        val added = mine().single { it["title"].asString == "Housewarming" }
        assertEquals("Bring cake", added["notes"].asString)
        // Only the year is checked, because the wheel picks relative to today. If the test runs in
        // year N, the stored value must begin with N+1 followed by a dash.
        assertTrue(added["reminderDatetime"].asString.startsWith("${Calendar.getInstance()[Calendar.YEAR] + 1}-"))

        // A new reminder does not take the last one's date.
        home.findViewById<View>(R.id.linAddReminder).performClick()
        // Reopening the form must clear the date field, so saving without a date is refused again.
        assertEquals("", home.findViewById<EditText>(R.id.edtReminderDate).text.toString())
        title.setText("Second")
        save.performClick()
        sees(home, string(R.string.plz_select_date))
        // The negated result means that, within 1500, the backend never holds more than the two
        // reminders already saved for this user.
        assertTrue(!Shop.settle(1500) { mine().size > 2 })
        // The form is closed without saving so the list rows can be reached for editing.
        home.findViewById<View>(R.id.imgClose).performClick()

        val rv = home.findViewById<RecyclerView>(R.id.rvReminderListing)
        Shop.item(rv, "Mum's birthday").findViewById<View>(R.id.txtEdit).performClick()
        // Editing reuses the add form: its header switches to the edit text and the fields are
        // prefilled from the row.
        assertEquals(string(R.string.edit_reminder), home.findViewById<TextView>(R.id.txtAddreminderTitle).text.toString())
        assertEquals("Mum's birthday", title.text.toString())
        title.setText("Mum's 60th")
        save.performClick()
        assertTrue(Shop.settle { !form.isShown })
        sees(home, "Mum's 60th")
        val edited = mine().single { it["title"].asString == "Mum's 60th" }
        // The backend returns the time in ISO form with milliseconds and a Z suffix, not the
        // "yyyy-MM-dd HH:mm:ss" form it was sent in. Changing only the title must leave the notes
        // and the time as they were.
        assertEquals("Flowers" to "2031-05-01T10:30:00.000Z", edited["notes"].asString to edited["reminderDatetime"].asString)

        // Each delete goes through the confirmation dialog and waits until the backend no longer
        // holds that title. Only then does the next delete start.
        for (name in listOf("Mum's 60th", "Housewarming")) {
            Shop.item(rv, name).findViewById<View>(R.id.cvDelete).performClick()
            sees(home, string(R.string.delete_reminder_message))
            inDialog<View>(R.id.txtPositive).performClick()
            assertTrue(Shop.settle { mine().none { it["title"].asString == name } })
        }
        // With both rows gone, the empty-list message replaces the list.
        sees(home, string(R.string.empty_title_reminder))
    }

    @Test
    fun aReminderAtHalfPastTwelveShowsPm() {
        val uid = Shop.freshUser()
        // 12:30 sits on the noon boundary of the 12-hour clock: it must read PM, not AM.
        Shop.api("add-reminder", "title" to "Lunch", "notes" to "", "reminderDatetime" to "2031-05-01 12:30:00", "userId" to uid)
        val home = Shop.home()
        Shop.drawer(home, 3)
        sees(home, "01 May 2031, 12:30 PM")
        Shop.item(home.findViewById(R.id.rvReminderListing), "Lunch").findViewById<View>(R.id.txtEdit).performClick()
        // The edit field repeats the list's format for the same time.
        assertEquals("01 May 2031, 12:30 PM", home.findViewById<EditText>(R.id.edtReminderDate).text.toString())
    }
}
