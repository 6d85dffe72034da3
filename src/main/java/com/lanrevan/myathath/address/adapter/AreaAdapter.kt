/*
 * Lists areas alphabetically under sticky headers that show a single letter, by building on
 * BaseAlphabeticalAdapter and its entityList. Headers come from each area name's first character.
 * getHeaderId turns that character into a number, so consecutive names with the same starting
 * letter share one header. A tap on an area row sends an "areaClick" event with that area to
 * CountryInterface.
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
import com.lanrevan.myathath.address.model.AreaDataModel
import com.lanrevan.myathath.helper.Global
import java.util.ArrayList
import java.util.TreeSet

class AreaAdapter(
    private var listCountryModel: ArrayList<AreaDataModel>,
    val activity: Activity,
    val countryInterface: CountryInterface
) : BaseAlphabeticalAdapter<AreaDataModel?>(activity) {

    /**
     * Collects the distinct first characters in sorted order. For example, names "Bravo", "Alpha",
     * "Beta" give {A, B}. Entities that are null or have empty names are skipped. Nothing is set
     * when entityList is null.
     */
    override fun initHeadersLetters() {
        val headers = TreeSet<Char>()
        if (entityList != null) {
            for (entity in entityList) {
                if (!TextUtils.isEmpty(entity?.name) && entity != null) {
                    val name = entity.name
                    if (name != null) {
                        headers.add(name[0])
                    }
                }
            }
            setHeadersLetters(headers)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_children, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * The check icon is visible only when isSelected is exactly true. A null entity shows an empty
     * title.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: ItemViewHolder = viewHolder as ItemViewHolder
        holder.txtTitle.text = entityList.get(position)?.name ?: ""

        if (entityList[position]?.isSelected == true) {
            holder.ivCheck.visibility = View.VISIBLE
        } else {
            holder.ivCheck.visibility = View.GONE
        }

        holder.txtTitle.typeface = Global.fontRegular

        holder.relMainHolder.setOnClickListener {
            // The clicked entity is passed as it is and may be null.
            countryInterface.onCountryClick("areaClick", entityList.get(position))
        }


    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_sticky_header, parent, false)
        return HeaderViewHolder(itemView)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: HeaderViewHolder = viewHolder as HeaderViewHolder
        // The header shows the same first character that getHeaderId uses, so the label matches
        // its group.
        holder.txtListHeader.text = entityList.get(position)?.name?.firstOrNull()?.toString() ?: ""
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // English places the letter at the start of the header; other languages place it at the
        // end.
        if (Global.isEnglishLanguage(activity)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        holder.txtListHeader.layoutParams = params

        holder.txtListHeader.typeface = Global.fontSemiBold
    }

    override fun getHeaderId(position: Int): Long {
        // The id is the character code of the first letter, so 'A' gives 65. A null or empty name
        // gives -1.
        return entityList.get(position)?.name?.firstOrNull()?.code?.toLong() ?: -1L
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
        val relMainHolder: RelativeLayout = itemView.findViewById(R.id.relMainHolder)
    }

    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        val txtListHeader: TextView = headerView.findViewById(R.id.txtListHeader)
    }
}
