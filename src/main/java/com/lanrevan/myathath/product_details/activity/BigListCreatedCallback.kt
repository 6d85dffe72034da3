/*
 * Rebuilds the activity's big-list collection from the lists returned after creating one, then
 * updates the dialog held by CreateListClickListener, whose activity, dialog and view it reaches
 * through that listener.
 */
package com.lanrevan.myathath.product_details.activity

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.interfaces.CreateBigListInterface

class BigListCreatedCallback(private val listener: CreateListClickListener) : CreateBigListInterface {

    //callback after a big list is created
    override fun onCreated(type: String, arrList: List<MyListDataModel>) {
        listener.activity.arrListBigList.clear()
        for (i in arrList.indices) {
            // Keeps lists whose isCompleted is null or anything but 1; for values [1, 0, null] the
            // second and third are kept.
            if (arrList[i].isCompleted == null || arrList[i].isCompleted != 1) {
                listener.activity.arrListBigList.add(arrList[i])
            }
        }
        // Notify adapter of big list
        listener.activity.bigListingAdapter.notifyDataSetChanged()
        if (!listener.activity.arrListBigList.isEmpty()) {
            listener.dialogView.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
            listener.dialogView.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            // Passes the first kept list, in returned order, to addToBigList along with the open
            // dialog.
            listener.activity.addToBigList(listener.activity.arrListBigList[0], listener.dialog)
        } else {
            listener.dialogView.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.GONE
            listener.dialogView.findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
    }
}
