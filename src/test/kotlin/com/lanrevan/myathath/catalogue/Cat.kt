package com.lanrevan.myathath.catalogue

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.assertTrue

/** Catalogue test steps: the category levels, the shown screen and the names on its cards. */
object Cat {
    /** Drawer, Categories, Furniture: the sub-category screen. */
    fun furniture(h: HomeActivity): Fragment {
        Shop.drawer(h, 2)
        Shop.row(screen(h, "CategoryFragment", "Home decor").view(R.id.rvCategories), 0, R.id.relMainHolder).performClick()
        return screen(h, "SubCategoryFragment", "Walnut dining table")
    }

    /** Furniture, then Living room: the deeper level. */
    fun livingRoom(h: HomeActivity): Fragment {
        Shop.row(furniture(h).view(R.id.rvSubCategory), 0).performClick()
        return screen(h, "SubSubCategoryFragment", "Marble side table")
    }

    /** Waits until the screen [name] is shown and shows [text]; returns that screen. */
    fun screen(h: HomeActivity, name: String, text: String = ""): Fragment {
        val found = Shop.settle { name in Shop.shownFragments(h) && Shop.texts(h).any { it.contains(text) } }
        assertTrue("$name with '$text' in ${Shop.shownFragments(h)}: ${Shop.texts(h)}", found)
        Shop.settle(400) // screens shown for the first time load twice; let the second answer land
        return h.supportFragmentManager.fragments.first { it.isVisible && it.javaClass.simpleName == name }
    }

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    /** Position of the card showing [name] in [rv]. */
    fun pos(rv: RecyclerView, name: String, id: Int = R.id.txtName) = (0 until rv.adapter!!.itemCount).first {
        runCatching { (Shop.row(rv, it, id) as TextView).text.toString() == name }.getOrDefault(false)
    }

    /** The names shown on the product cards of [rv]. */
    fun names(rv: RecyclerView, id: Int = R.id.txtName) = (0 until rv.adapter!!.itemCount).mapNotNull {
        runCatching { (Shop.row(rv, it, id) as TextView).text.toString() }.getOrNull()?.takeIf { n -> n.isNotBlank() }
    }
}
