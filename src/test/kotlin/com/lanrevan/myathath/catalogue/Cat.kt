package com.lanrevan.myathath.catalogue

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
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

    /** Drawer, Categories, Furniture: the sub-category screen. */
    fun furniture(h: HomeActivity): Fragment {
        drawer(h, 2)
        row(screen(h, "CategoryFragment", "Home decor").view(R.id.rvCategories), 0, R.id.relMainHolder).performClick()
        return screen(h, "SubCategoryFragment", "Walnut dining table")
    }

    /** Furniture, then Living room: the deeper level. */
    fun livingRoom(h: HomeActivity): Fragment {
        row(furniture(h).view(R.id.rvSubCategory), 0).performClick()
        return screen(h, "SubSubCategoryFragment", "Marble side table")
    }

    /** Signs in a new account of its own; returns its id. */
    fun freshUser(): Int = synchronized(Shop.backend) {
        val id = 700000 + Shop.backend.users.size
        Shop.backend.users.add(JsonParser.parseString("""{"id":$id,"email":"cat$id@shop.example","name":"Cat Tester","password":"secret1","isGuest":0,"wallet":0,"phone":""}""").asJsonObject)
        id
    }.also { Shop.signIn("cat$it@shop.example") }

    fun drawer(h: HomeActivity, item: Int) = h.findViewById<ListView>(R.id.lvLeftDrawerMenu).performItemClick(null, item, 0)

    fun tab(h: HomeActivity, id: Int) { h.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id }

    /** Waits until the screen [name] is shown and shows [text]; returns that screen. */
    fun screen(h: HomeActivity, name: String, text: String = ""): Fragment {
        val found = Shop.settle { name in Shop.shownFragments(h) && Shop.texts(h).any { it.contains(text) } }
        assertTrue("$name with '$text' in ${Shop.shownFragments(h)}: ${Shop.texts(h)}", found)
        Shop.settle(400) // screens shown for the first time load twice; let the second answer land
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

    /** The shown text view reading [text] under [root]. */
    fun find(root: View, text: String): TextView = all(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }

    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Taps "Explore" on the home row titled [title]. */
    fun explore(h: HomeActivity, title: String) {
        var v: View = find(h.window.decorView, title)
        while (v.findViewById<View>(R.id.tvExplore) == null) v = v.parent as View
        v.findViewById<View>(R.id.tvExplore).performClick()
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
