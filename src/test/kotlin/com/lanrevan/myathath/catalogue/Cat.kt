package com.lanrevan.myathath.catalogue

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.assertTrue

/** Catalogue test steps: the home screen, the drawer and tabs, the shown screen and its list rows. */
object Cat {
    fun home(): HomeActivity {
        Shop.welcomed()
        val h = Shop.launch(HomeActivity::class.java)
        assertTrue(Shop.settle { Shop.texts(h).any { it.equals("Best sellers", true) } })
        return h
    }

    fun drawer(h: HomeActivity, item: Int) = h.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, item, 0)

    fun tab(h: HomeActivity, id: Int) { h.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id }

    /** Waits until the screen [name] is shown and shows [text]; returns that screen. */
    fun screen(h: HomeActivity, name: String, text: String = ""): Fragment {
        val found = Shop.settle { name in Shop.shownFragments(h) && Shop.texts(h).any { it.contains(text) } }
        assertTrue("$name with '$text' in ${Shop.shownFragments(h)}: ${Shop.texts(h)}", found)
        return h.supportFragmentManager.fragments.first { it.isVisible && it.javaClass.simpleName == name }
    }

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    /** Row [pos] of [rv] (or its child [id]); */
    fun row(rv: RecyclerView, pos: Int, id: Int = 0): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        return if (id == 0) v else v.findViewById(id)
    }

    /** Position of the card showing [name] in [rv]. */
    fun pos(rv: RecyclerView, name: String, id: Int = R.id.txtName) = (0 until rv.adapter!!.itemCount).first {
        runCatching { (row(rv, it, id) as TextView).text.toString() == name }.getOrDefault(false)
    }

    /** The names shown on the product cards of [rv]. */
    fun names(rv: RecyclerView, id: Int = R.id.txtName) = (0 until rv.adapter!!.itemCount).mapNotNull {
        runCatching { (row(rv, it, id) as TextView).text.toString() }.getOrNull()?.takeIf { n -> n.isNotBlank() }
    }
}
