/*
 * Runs after a list is created. It rebuilds fragment.arrListBigList from the returned lists and
 * refreshes the shared adapter. It then switches the dialog between the list view and the no-data
 * panel. When any list remains, it adds the product to the first one and passes along the same
 * dialog.
 */
package com.lanrevan.myathath.product_details.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.interfaces.CreateBigListInterface

//Purpose - When a list is created, refresh the open lists and add the product to the first one
internal class BigListCreatedCallback(private val owner: AddToBigListClickListener) : CreateBigListInterface {
    override fun onCreated(type: String, arrList: List<MyListDataModel>) {
        owner.fragment.arrListBigList.clear()
        for (i in arrList.indices) {
            // Keeps lists whose isCompleted is null or anything but 1; for example, with values
            // null, 0 and 1, only the first two are kept.
            if (arrList[i].isCompleted == null || arrList[i].isCompleted != 1) {
                owner.fragment.arrListBigList.add(arrList[i])
            }
        }
        owner.fragment.bigListingAdapter.notifyDataSetChanged()
        if (!owner.fragment.arrListBigList.isEmpty()) {
            owner.dialogView.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
            owner.dialogView.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            // Index 0 is the first kept list in arrList's order.
            owner.fragment.addToBigList(owner.fragment.arrListBigList[0], owner.dialog)
        } else {
            owner.dialogView.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.GONE
            owner.dialogView.findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
    }
}
