/*
 * Shows a padded white row of oval color swatches, one per entry of ledColors, each an equal share
 * of the screen width, and tracks which one is selected. Tapping a swatch assigns
 * selectedLedColor. Its setter thins the old swatch's border to 1dp, thickens the new one's to
 * 3dp, then calls onLedColorSelected. colorViews maps each color to its swatch so the setter can
 * find both borders.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.elbedor.fi.R
import com.elbedor.fi.extensions.ovalDrawable
import com.elbedor.fi.model.ColorModel
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.view

class LedColorSelectorView(context: Context, ledColors: List<ColorModel>) : _LinearLayout(context) {
    /**
     * The key type is nullable so the setter can look up a null previous or new selection, which
     * simply finds no swatch.
     */
    private val colorViews = HashMap<ColorModel?, View>()

    var selectedLedColor: ColorModel? = null
        set(value) {
            // Reselecting the current color changes no border and does not fire the callback
            // again.
            if (field == value) {
                return
            }

            (colorViews[field]?.background as? GradientDrawable)?.setStroke(context.dip(1), context.getColor(R.color.black20))

            field = value
            (colorViews[value]?.background as? GradientDrawable)?.setStroke(context.dip(3), context.getColor(R.color.black))
            // Setting null clears the highlight without calling the callback.
            if (value != null)
                onLedColorSelected?.invoke(value)
        }

    var onLedColorSelected: ((color: ColorModel) -> Unit)? = null

    init {
        padding = dip(12)
        backgroundColorResource = R.color.white

        // Share the screen width, less the padding, evenly between the colors
        val screenWidthDp = resources.configuration.screenWidthDp
        // For example, a 360dp-wide screen with 4 colors gives (360 - 24) / 4 = 84dp per swatch;
        // the 24 is the 12dp padding on each side, and an empty ledColors list makes this integer
        // division throw.
        val diameterDp = (screenWidthDp - 24) / ledColors.count()

        for (ledColor in ledColors) {
            frameLayout {
                colorViews.put(ledColor, view {
                    background = ovalDrawable(ledColor.color, context.getColor(R.color.black20))
                }.lparams(width = matchParent, height = matchParent) {
                    margin = context.dip(4)
                })

                setOnClickListener {
                    selectedLedColor = ledColor
                }
            }.lparams(width = dip(diameterDp), height = dip(diameterDp))
        }
    }
}
