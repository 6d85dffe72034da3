package com.lanrevan.myathath.product_details.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import java.util.Locale

/**
 * Passed as clickListener to each ConfigAdapter it builds.
 */
class ProductDetailsFragment : Fragment(), AttributeInterface,
    ShopInterface {

    /**
     * Must be set before setConfig, since it is the context for every adapter and layout manager
     * built there.
     */
    lateinit var mActivity: HomeActivity
    private var configurable_option: ArrayList<ConfigurableOption>? = null

    // Fills the one or two attribute rows from the configurable options and builds their adapters.
    private fun setConfig(configurableOption: List<ConfigurableOption>) {
        // A new list replaces the old one on every call, so references to the previous list are
        // not updated. The clear() below acts on this fresh list.
        configurable_option = ArrayList()
        // The parameter is non-null, so only an empty list reaches the else branch, which hides
        // both rows.
        if (!configurableOption.isNullOrEmpty()) {
            this.configurable_option!!.clear()
            this.configurable_option!!.addAll(configurableOption)
            // A null productType is not equal to "S", so it takes the other branch.
            if (productType == "S") {
                if (configurableOption.size == 1) {
                    // requireView() throws IllegalStateException if the fragment has no view yet,
                    // so this method must run after the view is created.
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    // ?. guards only a null attributes list. An empty list still throws on get(0).
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value

                    attributeValue1 = configurableOption[0].type ?: ""
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    // addAll copies references, so setting selected and present below also changes
                    // the Attribute objects in the caller's list.
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    // Every attribute is marked selected, and optionValue1 ends up as the last
                    // one's value: for values ["Red", "Blue"] it becomes "Blue". An empty list
                    // leaves optionValue1 as it was.
                    for (attribute in arrListConfiguration1) {
                        attribute.selected = true
                        optionValue1 = attribute.value ?: ""
                    }
                    adapterConfiguration1 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration1,
                        clickListener = this,
                        configType = configurableOption[0].attributeCode.toString(),
                        type = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )
                    // A new horizontal layout manager replaces the old one on every call.
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.GONE

                } else {
                    // The list is known to be non-empty and its size is not 1, so index 1 exists.
                    // Options beyond the second are kept in configurable_option but never shown.
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    requireView().findViewById<TextView>(R.id.txtAttr2).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[1].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr2Value).text =
                        configurableOption[1].attributes?.get(0)?.value
                    // toString() turns a null type into the text "null". The single-option branch
                    // above uses "" instead.
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeValue2 = configurableOption[1].type.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    for (attribute in arrListConfiguration1) {
                        attribute.selected = true
                        optionValue1 = attribute.value ?: ""
                    }
                    adapterConfiguration1 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration1,
                        clickListener = this,
                        configType = configurableOption[0].attributeCode ?: "",
                        type = 1,
                        attributeId = configurableOption[0].attributeId?.toString() ?: ""
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    arrListConfiguration2 = ArrayList()
                    configurableOption[1].attributes?.let {
                        arrListConfiguration2.addAll(
                            it
                        )
                    }

                    // The second row is marked both present and selected. optionValue2 takes the
                    // last value, and toString() turns a null value into "null".
                    for (attribute in arrListConfiguration2) {
                        attribute.present = true
                        attribute.selected = true
                        optionValue2 = attribute.value.toString()
                    }
                    adapterConfiguration2 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration2,
                        clickListener = this,
                        configType = configurableOption[1].attributeCode.toString(),
                        type = 2,
                        attributeId = configurableOption[1].attributeId.toString()
                    )
                    // The ids come from the same options the adapters were built with, so ids and
                    // adapters stay matched for rows 1 and 2.
                    attributeId1 = configurableOption[0].attributeId.toString()
                    attributeId2 = configurableOption[1].attributeId.toString()
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).adapter =
                        adapterConfiguration2
                    adapterConfiguration2.notifyDataSetChanged()

                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.VISIBLE
                }


            } else {
                if (configurableOption.size == 1) {
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    // Non-"S" products need at least one attribute in the first option, or this
                    // index throws. Only the first entry is preselected, and its value and option
                    // id are recorded.
                    arrListConfiguration1[0].selected = true
                    optionValue1 = arrListConfiguration1[0].value.toString()
                    optionId1 = arrListConfiguration1[0].optionId.toString()
                    adapterConfiguration1 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration1,
                        clickListener = this,
                        configType = configurableOption[0].attributeCode.toString(),
                        type = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    arrListConfiguration1[0].selected = true
                    optionValue1 = arrListConfiguration1[0].value.toString()
                    optionId1 = arrListConfiguration1[0].optionId.toString()
                    adapterConfiguration1 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration1,
                        clickListener = this,
                        configType = configurableOption[0].attributeCode.toString(),
                        type = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )

                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.txtAttr2).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[1].type.toString().lowercase(Locale.getDefault())
                        )
                    attributeValue2 = configurableOption[1].type.toString()
                    arrListConfiguration2 = ArrayList()
                    configurableOption[1].attributes?.let {
                        arrListConfiguration2.addAll(
                            it
                        )
                    }
                    // Here the second row is only marked present, not selected, so optionValue2
                    // and attributeId2 keep whatever an earlier call set.
                    for (attribute in arrListConfiguration2) {
                        attribute.present = true
                    }

                    adapterConfiguration2 = ConfigAdapter(
                        context = mActivity,
                        obj = arrListConfiguration2,
                        clickListener = this,
                        configType = configurableOption[1].attributeCode.toString(),
                        type = 2,
                        attributeId = configurableOption[1].attributeId.toString()
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).adapter =
                        adapterConfiguration2
                    adapterConfiguration2.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    // This runs last, after both adapters are assigned and both rows are visible.
                    changeConfig(1)
                }
            }
        } else {
            // Hiding the rows leaves the ids, values and adapters from any earlier call untouched.
            requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                View.GONE
        }
    }

    /**
     * These lists are rebuilt and handed to new adapters on each setConfig call. The second pair
     * is set only for two or more options.
     */
    private lateinit var arrListConfiguration1: ArrayList<Attribute>
    private lateinit var adapterConfiguration1: ConfigAdapter
    private lateinit var arrListConfiguration2: ArrayList<Attribute>
    /**
     * adapterConfiguration2 is assigned only when there are two or more options, so reading it
     * after a single-option call throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterConfiguration2: ConfigAdapter
    /**
     * Every field below is null until setConfig fills it. The "S" single-option path never sets
     * optionId1.
     */
    private var attributeId1: String? = null
    private var attributeId2: String? = null
    private var optionId1: String? = null
    private var optionValue1: String? = null
    private var optionValue2: String? = null
    private var productType: String? = null
    private var attributeValue1: String? = null
    private var attributeValue2: String? = null


}
