/*
 * Renders cart rows from a list of nullable CartListItemModel entries and reports user actions to
 * a CartInterface. onCreateViewHolder inflates each row, and onBindViewHolder passes the item, its
 * adapter position and the shared interface to ViewHolder.bind. bind fills in margins, texts,
 * prices, the optional charge and attribute sections, fonts and click listeners. Every action
 * leaves as a string event name plus the position and an optional quantity string. The adapter
 * never alters dataList itself, so the owner must change the data and refresh the list. The
 * holder's context is cast to Activity on each use, so the parent's context must be an Activity or
 * the cast throws.
 */
package com.lanrevan.myathath.cart.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.interfaces.CartInterface
import com.lanrevan.myathath.cart.model.CartListItemModel
import com.lanrevan.myathath.helper.Global

/**
 * Entries may be null, and bind then shows empty texts and hidden optional sections. The list
 * index of each entry is the position reported back through cartInterface.
 */
class OnlineCartAdapter(private val dataList: List<CartListItemModel?>, private val cartInterface: CartInterface) :
    RecyclerView.Adapter<OnlineCartAdapter.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. The parent's context is
     * kept in the holder for the Global helpers that need an Activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineCartAdapter.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_cart, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    /**
     * The click listeners capture this position at bind time, so rows must be rebound after
     * insertions or removals for events to carry current indexes.
     */
    override fun onBindViewHolder(holder: OnlineCartAdapter.ViewHolder, position: Int) {
        holder.bind(dataList[position], position, cartInterface)
    }

    /**
     * Null entries are counted too, and each one still gets a row.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Every view is looked up by id on each bind, and nothing is cached between binds.
     */
    class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CartListItemModel?, position: Int, cartInterface: CartInterface) {
            // New params are built on every bind so a recycled holder does not keep the first
            // row's top margin. For example, a holder bound at position 0 gets the top margin, and
            // when it is rebound at position 5 its fresh params have none.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            if (position == 0) {
                // Only the first card gets top spacing. The gaps between cards come from the
                // bottom margin alone, so they are not doubled.
                params.topMargin = Global.getDimension(context as Activity, 12)
            }
            params.bottomMargin = Global.getDimension(context as Activity, 8)
            params.marginStart = Global.getDimension(context as Activity, 10)
            params.marginEnd = Global.getDimension(context as Activity, 10)
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params

            // Tighter line spacing is applied to the name only when the language is not English.
            if (!Global.isEnglishLanguage(context as Activity)) {
                itemView.findViewById<TextView>(R.id.txtName).setLineSpacing(0.7f, 0.7f)
            }

            itemView.findViewById<TextView>(R.id.txtName).text = item?.name
            itemView.findViewById<TextView>(R.id.txtPrice).text =
                Global.setPriceWithCurrency(context as Activity, item?.finalPrice)

            // A missing item or image yields an empty URL rather than null for the loader.
            var imgUrl = item?.productDefaultImage ?: ""
            Global.loadImagesUsingGlide(
                context,
                imgUrl,
                itemView.findViewById(R.id.imgCartItem)
            )

            // The plus and minus listeners read this text back as the current quantity, so it must
            // stay an integer string that Global.stringToInt can parse.
            itemView.findViewById<TextView>(R.id.txtQuantity).text =
                Global.intToString(item?.quantity)

            // The delivery label and value are shown together, and only when the charge parses
            // above zero. For example, 0.0 hides both, while 15.5 shows both with the currency
            // applied.
            if (Global.stringToDouble(item?.deliveryCharges.toString()) > 0) {
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).text =
                    Global.setPriceWithCurrency(
                        context as Activity,
                        Global.doubleToString(item?.deliveryCharges)
                    )
                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).visibility = View.GONE
            }
            // Installation charges are tested on their own, apart from delivery, by the same rule.
            if (Global.stringToDouble(item?.installationPrice.toString()) > 0) {
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).text =
                    Global.setPriceWithCurrency(
                        context as Activity,
                        Global.doubleToString(item?.installationPrice)
                    )

                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).visibility = View.GONE
            }

            // The divider separates the two charge blocks, so it appears only when both tests
            // above pass. If either charge is zero, it is hidden.
            if (Global.stringToDouble(item?.deliveryCharges.toString()) > 0 && Global.stringToDouble(
                    item?.installationPrice.toString()
                ) > 0
            ) {
                itemView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.GONE
            }

            // Any exception below is caught so the running-meter, font and listener
            // setup still run.
            try {
                // The comparison with false is true only for a non-null, non-empty list. A null
                // item or null list falls to the else branch, which uses INVISIBLE so the row
                // keeps its space.
                if (item?.configurableOption?.isNullOrEmpty() == false) {
                    itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility =
                        View.VISIBLE
                    // With one option only the first slot is used. An empty type clears both texts
                    // so a recycled holder shows nothing stale.
                    if (item.configurableOption?.size == 1) {
                        itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                            View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                            View.GONE
                        itemView.findViewById<View>(R.id.viewVerticalLine).visibility = View.GONE
                        if (!item.configurableOption?.get(0)?.type.isNullOrEmpty()) {
                            itemView.findViewById<TextView>(R.id.txtAttr1).text =
                                "${item.configurableOption?.get(0)?.type}:"
                            itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                                item.configurableOption?.get(0)?.attributes?.getOrNull(0)?.value
                        } else {
                            itemView.findViewById<TextView>(R.id.txtAttr1).text = ""
                            itemView.findViewById<TextView>(R.id.txtAttr1Value).text = ""
                        }

                    } else {
                        // With two or more options only indexes 0 and 1 are shown, and any further
                        // options are ignored. getOrNull leaves a value empty when an option has
                        // no attributes.
                        itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                            View.VISIBLE
                        itemView.findViewById<View>(R.id.viewVerticalLine).visibility = View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.txtAttr1).text =
                            "${item.configurableOption?.get(0)?.type}:"
                        itemView.findViewById<TextView>(R.id.txtAttr2).text =
                            "${item.configurableOption?.get(1)?.type}:"
                        itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                            item.configurableOption?.get(0)?.attributes?.getOrNull(0)?.value
                        itemView.findViewById<TextView>(R.id.txtAttr2Value).text =
                            item.configurableOption?.get(1)?.attributes?.getOrNull(0)?.value
                    }
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility =
                        View.INVISIBLE
                }
            } catch (e: Exception) {
            }

            // Running-meter items show width and length instead of the quantity controls
            if (item?.isRunningMeter == 1) {
                // Only the exact value 1 selects running-meter mode. Null or any other value shows
                // the quantity card, and INVISIBLE keeps the running-meter row's space.
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtWidths).text = item.width ?: ""
                itemView.findViewById<TextView>(R.id.txtLengths).text = item.length ?: ""
                itemView.findViewById<CardView>(R.id.cardQty).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).visibility =
                    View.INVISIBLE
                itemView.findViewById<CardView>(R.id.cardQty).visibility = View.VISIBLE
            }

            // Typefaces are reapplied on every bind from the shared Global fonts.
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtAttr1).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtAttr1Value).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtAttr2).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtAttr2Value).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtPrice).typeface = Global.getFontBold()
            itemView.findViewById<TextView>(R.id.txtQuantity).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtMoveToWishList).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtRemove).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtDeliveryCharges).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtInstallationCharges).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtWidthsLabel).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtWidths).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtLengthsLabel).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtLengths).typeface = Global.getFontRegular()

            // Event names are string keys that the CartInterface implementation matches on. The
            // third argument is empty when no quantity is involved.
            itemView.findViewById<TextView>(R.id.txtMoveToWishList).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cartInterface.onCartClickEvent("moveToWishList", position, "")
                }
            })

            itemView.findViewById<TextView>(R.id.txtRemove).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cartInterface.onCartClickEvent("deleteCartOnline", position, "")
                }
            })

            // The count on screen is raised only while it stays below remainingQuantity, and a
            // null remaining quantity counts as 0, so no update is sent. For example, with
            // remaining 5, a shown 4 sends "5" and a shown 5 sends nothing. The text is not
            // changed here, so the new number appears only after the owner rebinds.
            itemView.findViewById<ImageView>(R.id.imgPlus).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var nRemainingQty = item?.remainingQuantity ?: 0
                    var nQty =
                        Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString())
                    if (nRemainingQty > nQty) {
                        nQty += 1
                        cartInterface.onCartClickEvent("updateCartOnline", position, nQty.toString())
                    }
                }
            })

            // The floor is 1, so a shown 1 sends nothing and a shown 3 sends "2". Removing an item
            // goes through txtRemove instead.
            itemView.findViewById<ImageView>(R.id.imgMinus).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var nQty =
                        Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString())
                    if (nQty > 1) {
                        nQty -= 1
                        cartInterface.onCartClickEvent("updateCartOnline", position, nQty.toString())
                    }
                }
            })

            // A tap anywhere on the row outside the buttons above reports a plain item click.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cartInterface.onCartClickEvent("clickCartItemOnline", position, "")
                }
            })
        }
    }
}
