/*
 * Shows countries in a RecyclerView built on BaseAlphabeticalAdapter, with a sticky header for
 * each starting character and a check mark on selected rows; the rows come from the inherited
 * entityList. initHeadersLetters gathers the starting characters for the base class, getHeaderId
 * groups rows by the code of their first character, and onBindHeaderViewHolder shows that
 * character as the header. A tap on a row reports the country to CountryInterface with the tag
 * "countryClick".
 */
package com.lanrevan.myathath.address.adapter

import android.app.Activity
import android.text.TextUtils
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
import com.lanrevan.myathath.address.model.CountryDataModel
import com.lanrevan.myathath.helper.Global

import java.util.TreeSet

class CountryAdapter(
    private var listCountryModel: List<CountryDataModel?>,
    public val activity: Activity,
    public val countryInterface: CountryInterface
) : BaseAlphabeticalAdapter<CountryDataModel>(activity) {

    /**
     * Collects the first character of every name into a TreeSet, which sorts them and drops
     * duplicates. For example, "Kenya", "Kuwait" and "Oman" give {K, O}.
     */
    public override fun initHeadersLetters() {
        val headerLetters: TreeSet<Char> = TreeSet<Char>()
        if (entityList != null) {

            // Each element is typed as a non-null CountryDataModel, so only the name needs a null
            // check.
            for (mentity: CountryDataModel in entityList) {
                // TextUtils.isEmpty covers both null and "", so it[0] is only read from a name
                // with at least one character.
                if (!TextUtils.isEmpty(mentity.name)) {
                    mentity.name?.let { headerLetters.add(it[0]) }

                }

            }
            // setHeadersLetters is called only when entityList is not null.
            setHeadersLetters(headerLetters)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_children, parent, false)
        return ItemViewHolder(v)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).txtTitle.text = entityList.get(position).name?:""

        // isSelected is a plain Boolean here, so the check mark shows exactly when it is true and
        // is removed with GONE otherwise.
        if (entityList.get(position).isSelected) {
            holder.ivCheck.visibility = View.VISIBLE

        } else {
            holder.ivCheck.visibility = View.GONE
        }
        holder.txtTitle.typeface = Global.fontRegular
        // The listener is replaced on each bind. It sends "countryClick", which lets a
        // CountryInterface shared with BlockAdapter tell country taps from "blockClick" taps.
        holder.relMainHolder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                countryInterface.onCountryClick("countryClick", entityList.get(position))
            }
        })

    }

    public override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_header, parent, false)
        return HeaderViewHolder(v)
    }

    /**
     * The header shows the first character of the name at this position; a null or empty name
     * gives an empty header.
     */
    public override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as HeaderViewHolder).txtListHeader.text = entityList.get(position).name?.firstOrNull()?.toString() ?: ""
        // Layout params are rebuilt on every bind. The header sits at the parent's start when
        // Global.isEnglishLanguage returns true and at its end otherwise.
        val lParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (Global.isEnglishLanguage(activity)) {
            lParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        } else {
            lParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        (viewHolder as HeaderViewHolder).txtListHeader.layoutParams = lParams

        viewHolder.txtListHeader.typeface = Global.fontSemiBold
    }

    public override fun getHeaderId(position: Int): Long {
        // Rows whose names start with the same character share a header, because the id is that
        // character's code. 'K' gives 75 and 'k' gives 107, so the two cases get separate headers.
        // A null or empty name gives -1.
        return entityList.get(position).name?.firstOrNull()?.toLong() ?: -1L
    }

    /**
     * The row's views are found once, when the holder is created, and onBindViewHolder reuses
     * them.
     */
    public inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public val txtTitle: TextView = itemView.findViewById<TextView>(R.id.txtTitle) as TextView
        public val ivCheck: ImageView = itemView.findViewById<ImageView>(R.id.ivCheck) as ImageView


        public val relMainHolder: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relMainHolder) as RelativeLayout
    }

    /**
     * Holds the header's TextView, found once when the holder is created.
     */
    public class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        public val txtListHeader: TextView = headerView.findViewById<TextView>(R.id.txtListHeader) as TextView
    }

}
