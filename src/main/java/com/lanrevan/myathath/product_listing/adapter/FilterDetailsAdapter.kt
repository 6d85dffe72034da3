/*
 * The adapter inflates lv_item_filter_details rows and passes all its state to
 * ItemViewFragmentHolders.bind, which does the work for each row. The row count comes from the
 * filterValues of the selected filter alone.
 */
package com.lanrevan.myathath.product_listing.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.product_listing.interfaces.UpdateClearTextEvent
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel

/**
 * Lists the values of the filter at selectedFilterPosition, one tickable row each.
 */
class FilterDetailsAdapter(
    private val activity: Activity,
    private val selectedFilterPosition: Int,
    private val onFilterItemClicked: UpdateClearTextEvent,
    private val isFromFilterDetail: Boolean,
    private val arrListFilterDataApi: List<ProductListingAllFilterModel?>?
) : RecyclerView.Adapter<ItemViewFragmentHolders>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewFragmentHolders {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_filter_details, parent, false)
        return ItemViewFragmentHolders(view, parent.context)
    }

    /**
     * getOrNull turns an out-of-range index into 0 rows. For example, index 5 with 3 filters gives
     * 0. A null list, a null entry or null values also give 0.
     */
    override fun getItemCount(): Int =
        arrListFilterDataApi?.getOrNull(selectedFilterPosition)?.filterValues?.size ?: 0

    override fun onBindViewHolder(holder: ItemViewFragmentHolders, position: Int) {
        // If the list is null, bind is skipped and the row stays as inflated.
        holder.bind(activity, position, selectedFilterPosition, onFilterItemClicked, isFromFilterDetail, arrListFilterDataApi ?: return)
    }
}
