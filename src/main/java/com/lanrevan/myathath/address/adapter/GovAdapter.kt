/*
 * Shows GovDataModel entries in an alphabetical RecyclerView with sticky letter headers, built on
 * BaseAlphabeticalAdapter and its entityList. initHeadersLetters gathers the distinct first
 * letters, and getHeaderId groups rows by the code of their first character. The header binding
 * shows that letter, aligned to the start or the end depending on whether the app language is
 * English. Each row shows the name and a check mark when its model is selected. Tapping a row
 * hands the model to the CountryInterface with the tag "govClick", and that callback handles the
 * selection.
 */
package com.lanrevan.myathath.address.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.havrylyuk.alphabetrecyclerview.BaseAlphabeticalAdapter
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.interfaces.CountryInterface
import com.lanrevan.myathath.address.model.GovDataModel
import com.lanrevan.myathath.helper.Global
import java.util.TreeSet

class GovAdapter(private var listCountryModel: ArrayList<GovDataModel>,
                 val activity: Activity,
                 val countryInterface: CountryInterface) : BaseAlphabeticalAdapter<GovDataModel>(activity) {

    override fun initHeadersLetters() {
        // A TreeSet keeps the letters sorted and drops repeats, so "Ali" and "Amal" add a single
        // 'A'.
        val letters = TreeSet<Char>()
        // When entityList is null, the block is skipped and headersLetters keeps its earlier
        // value.
        entityList?.let{
            for (user in entityList) {
                // The null and empty checks come before name[0], which would throw on an empty
                // string.
                if (!user?.name.isNullOrEmpty() && user != null) {
                    user.name?.let { name -> letters.add(name[0]) }
                }
            }
            headersLetters = letters
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Item View
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_children, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        // A null model or a null name shows an empty title rather than failing.
        itemViewHolder.txtTitle.text = entityList[position]?.name ?: ""
        // Comparing with true treats a null isSelected as unselected. Both branches set the
        // visibility because a recycled holder keeps the last value it was given.
        if (entityList[position]?.isSelected == true) {
            itemViewHolder.ivCheck.visibility = View.VISIBLE
        } else {
            itemViewHolder.ivCheck.visibility = View.GONE
        }

        itemViewHolder.txtTitle.typeface = Global.getFontRegular()
        itemViewHolder.relMainHolder.setOnClickListener {
            // Reads entityList at the position given to this bind and passes it with the fixed
            // type "govClick".
            countryInterface.onCountryClick("govClick",entityList[position])
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val headerView: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_header, parent, false)
        return HeaderViewHolder(headerView)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val headerViewHolder = viewHolder as HeaderViewHolder
        // An empty header text matches the -1 header id for a null or empty name.
        headerViewHolder.txtListHeader.text = entityList[position]?.name?.firstOrNull()?.toString() ?: ""
        // Fresh params on each bind stop an alignment rule from one bind from lingering on a
        // recycled header.
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        if (Global.isEnglishLanguage(activity!!)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_START)
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        headerViewHolder.txtListHeader.layoutParams = lp
        headerViewHolder.txtListHeader.typeface = Global.getFontSemiBold()
    }

    override fun getHeaderId(position: Int): Long {
        // The id is the first character's code, e.g. 'A' gives 65, so rows sharing a first letter
        // share one header. A null or empty name gives -1.
        return entityList[position]?.name?.firstOrNull()?.toLong() ?: -1L
    }

    /**
     * Nested rather than inner, so it holds no reference to the adapter; it only carries the
     * letter label.
     */
    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        val txtListHeader: TextView = headerView.findViewById(R.id.txtListHeader)

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
        val relMainHolder:RelativeLayout=itemView.findViewById(R.id.relMainHolder)

    }


}
