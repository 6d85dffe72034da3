/*
 * Shows one product option list, such as sizes or colours, as a row of tappable cards and reports
 * taps back to the caller. The adapter passes each bind to ItemViewHolder.bind along with the
 * shared list and its constructor settings. Styling for each position is then chosen from the
 * Attribute fields isSelected, image, colorCode, value and isEnabled. A tap sends attributeId, the
 * tapped Attribute, configType, type and position to AttributeInterface.onAttributeChange. The
 * adapter never changes selection itself, so the caller must update the list and refresh the
 * adapter for a new look to appear.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_listing.model.Attribute
import java.util.Locale

/**
 * type is compared case-insensitively with "color" to pick swatch rendering, configType 2 turns on
 * enabled or disabled text colouring, and attributeId is only forwarded in the click callback.
 */
class ConfigAdapter(
    private val activity: Activity,
    private val arrListConfig: ArrayList<Attribute>,
    private val attributeInterface: AttributeInterface,
    private val type: String,
    private val configType: Int,
    private val attributeId: String
) :
    RecyclerView.Adapter<ConfigAdapter.ItemViewHolder>() {
    /**
     * Inflates with the parent so the card gets layout params from it, but without attaching,
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = activity.layoutInflater
        val view: View =
            inflater.inflate(R.layout.rv_item_attributes, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(
            activity,
            position,
            arrListConfig,
            attributeInterface,
            type,
            configType,
            attributeId
        )
    }

    override fun getItemCount(): Int {
        return arrListConfig.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, before any bind swaps in a tinted swatch drawable,
         * so the plain-text colour branch can put the layout's own background back on a recycled
         * view.
         */
        private val defaultValueBackground: Drawable? =
            itemView.findViewById<TextView>(R.id.txtValue).background

        fun bind(
            activity: Activity,
            position: Int,
            arrListConfig: ArrayList<Attribute>,
            attributeInterface: AttributeInterface,
            type: String,
            configType: Int,
            attributeId: String
        ) {
            val attribute: Attribute? = arrListConfig[position]
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Spacing by position: the first card gets start 12 and end 0, the last gets start 8
            // and end 12, and the others get start 8 and end 0, so neighbours sit 8 apart. A
            // one-item list only reaches the first branch, so its end margin stays 0.
            if (position == 0) {
                params.marginStart = Global.getDimension(activity, 12)
                params.marginEnd = Global.getDimension(activity, 0)
                params.topMargin = Global.getDimension(activity, 5)
                params.bottomMargin = Global.getDimension(activity, 8)
            } else if (position == arrListConfig.size - 1) {
                params.marginStart = Global.getDimension(activity, 8)
                params.bottomMargin = Global.getDimension(activity, 8)
                params.topMargin = Global.getDimension(activity, 5)
                params.marginEnd = Global.getDimension(activity, 12)
            } else {
                params.marginEnd = Global.getDimension(activity, 0)
                params.bottomMargin = Global.getDimension(activity, 8)
                params.topMargin = Global.getDimension(activity, 5)
                params.marginStart = Global.getDimension(activity, 8)
            }
            // New LayoutParams are assigned on every bind, so a recycled card never keeps the
            // margins of its previous position.
            itemView.findViewById<MaterialCardView>(R.id.cardMain).layoutParams = params
            // Baseline look: a selected card gets a primary_text_color stroke and bold type, and
            // an unselected card gets a white stroke and regular type. Text size is the same in
            // both cases. The colour branch below may replace the stroke.
            if (attribute?.isSelected == true) {
                itemView.findViewById<TextView>(R.id.txtValue)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(activity, 9).toFloat())
                itemView.findViewById<MaterialCardView>(R.id.cardMain).setStrokeColor(
                    activity.resources
                        .getColor(R.color.primary_text_color)
                )
                itemView.findViewById<TextView>(R.id.txtValue).setTypeface(Global.fontBold)
            } else {
                itemView.findViewById<TextView>(R.id.txtValue)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(activity, 9).toFloat())
                itemView.findViewById<MaterialCardView>(R.id.cardMain)
                    .setStrokeColor(activity.resources.getColor(R.color.white))
                itemView.findViewById<TextView>(R.id.txtValue).setTypeface(Global.fontRegular)
            }
            // Lowercasing lets "Color" or "COLOR" match too. Order of precedence: an image URL
            // wins, then a colour code, then plain value text.
            if (type.lowercase(Locale.getDefault()) == "color") {
                println("image url of color:" + attribute?.image)
                // The image case hides the text and loads the URL into imgColor through the shared
                // Glide helper.
                if (!attribute?.image.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.txtValue).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.imgColor).visibility = View.VISIBLE
                    Global.loadImagesUsingGlide(activity, attribute?.image, itemView.findViewById(R.id.imgColor))
                } else if (!attribute?.colorCode.isNullOrEmpty()) {
                    // Colour-code case: the text view itself becomes the swatch, so it stays
                    // visible while the image is hidden.
                    itemView.findViewById<TextView>(R.id.txtValue).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imgColor).visibility = View.GONE
                    // Accepts strings such as "#RRGGBB" or "#AARRGGBB" or a known colour name. Any
                    // other string throws IllegalArgumentException, which ends this bind.
                    val color = Color.parseColor(attribute?.colorCode)
                    val drawable: Drawable = if (attribute?.isSelected!!) {
                        activity.resources
                            .getDrawable(R.drawable.attr_selected)
                    } else {
                        activity.resources
                            .getDrawable(R.drawable.attr_unselected)
                    }
                    // mutate() gives this view its own drawable state, so the tint does not spread
                    // to other users of the same resource. SRC_IN keeps the drawable's shape but
                    // fills it with the swatch colour.
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    itemView.findViewById<TextView>(R.id.txtValue).background = drawable
                    // The text is cleared so only the coloured shape shows.
                    itemView.findViewById<TextView>(R.id.txtValue).text = ""
                    // A selected swatch is outlined in primary_text_color. An unselected swatch
                    // takes an outline in its own colour, so the border blends into the fill.
                    if (attribute?.isSelected!!) {
                        itemView.findViewById<MaterialCardView>(R.id.cardMain).setStrokeColor(
                            activity.resources
                                .getColor(R.color.primary_text_color)
                        )
                    } else {
                        itemView.findViewById<MaterialCardView>(R.id.cardMain).setStrokeColor(color)

                    }
                } else {
                    // Fallback when there is neither an image nor a colour code. It shows the
                    // value text and restores defaultValueBackground, undoing any tint left by an
                    // earlier bind of this holder, then repeats the baseline selected or
                    // unselected styling.
                    itemView.findViewById<TextView>(R.id.txtValue).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtValue).text = attribute?.value
                    itemView.findViewById<TextView>(R.id.txtValue).background = defaultValueBackground
                    itemView.findViewById<ImageView>(R.id.imgColor).visibility = View.GONE
                    if (attribute?.isSelected == true) {
                        itemView.findViewById<TextView>(R.id.txtValue).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            Global.getDimension(activity, 9).toFloat()
                        )
                        itemView.findViewById<MaterialCardView>(R.id.cardMain).setStrokeColor(
                            activity.resources
                                .getColor(R.color.primary_text_color)
                        )
                        itemView.findViewById<TextView>(R.id.txtValue).setTypeface(Global.fontBold)
                    } else {
                        itemView.findViewById<TextView>(R.id.txtValue)
                            .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                Global.getDimension(activity, 9).toFloat()
                            )
                        itemView.findViewById<MaterialCardView>(R.id.cardMain)
                            .setStrokeColor(activity.resources.getColor(R.color.white))
                        itemView.findViewById<TextView>(R.id.txtValue).setTypeface(Global.fontRegular)
                    }
                }
            } else {
                // Non-colour types always show the value text and hide the image.
                itemView.findViewById<TextView>(R.id.txtValue).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imgColor).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtValue).text = attribute?.value
            }
            // Only configType 2 sets the text colour, using disable_text_color when isEnabled is
            // not true. Other values leave the text colour the view already had.
            if (configType == 2) {
                if (attribute?.isEnabled == true) {
                    itemView.findViewById<TextView>(R.id.txtValue)
                        .setTextColor(activity.resources.getColor(R.color.primary_text_color))
                } else {
                    itemView.findViewById<TextView>(R.id.txtValue)
                        .setTextColor(activity.resources.getColor(R.color.disable_text_color))
                }
            }
            // The listener reads arrListConfig[position] when tapped, not the attribute read at
            // bind, so it reports whatever the list holds at that index at that moment.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    attributeInterface.onAttributeChange(
                        attributeId,
                        arrListConfig[position],
                        configType,
                        type,
                        position
                    )
                }
            })
            println("type: $type")
        }

    }


}
