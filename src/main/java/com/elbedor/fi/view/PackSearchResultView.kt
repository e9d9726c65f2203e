/*
 * Displays one pack search result as a row: a 60dp pack image or abbreviation, the pack name with
 * a rank line beneath it, and a Join button at the end. The child views are built once in init and
 * kept in fields, and bind then fills them from a PackSearchResult, so one instance can be bound
 * again to other items. Pressing Join passes the pack id to the callback given to bind.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.model.PackSearchResult
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class PackSearchResultView(context: Context) : _LinearLayout(context) {

    private lateinit var imageOrAbbreviationView: ImageOrAbbreviationView
    private lateinit var nameView: TextView
    private lateinit var rankView: TextView
    private val joinButton: Button

    init {

        backgroundColorResource = R.color.white

        // Resolves the theme's selectable background and uses it as the foreground, so touch
        // feedback draws over the children.
        foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)

        verticalPadding = dip(12)
        horizontalPadding = dip(16)
        gravity = Gravity.CENTER_VERTICAL

        // The Join button has no weight, so this block takes all spare row width and pushes the
        // button to the right edge.
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL

            imageOrAbbreviationView = imageOrAbbreviationView().lparams(width = dip(60), height = dip(60))

            verticalLayout {
                leftPadding = dip(14)

                nameView = textView {
                    dinNarrowDemi(20f)
                }.lparams(width = wrapContent, height = wrapContent)

                rankView = textView {
                    dinNarrowLight(12f, R.color.black50)
                    isAllCaps = true
                }.lparams(width = wrapContent, height = wrapContent)

            }.lparams(width = wrapContent, height = wrapContent)

        }.lparams(width = wrapContent, height = wrapContent, weight = 5f)

        joinButton = button {
            useSmallSecondaryStyle()
            horizontalPadding = dip(32)
            text = "Join"
        }.lparams(width = wrapContent, height = dimen(R.dimen.small_button_height))
    }

    /**
     * Each call overwrites every bound value and replaces the click listener, so nothing from an
     * earlier item remains.
     */
    fun bind(item: PackSearchResult, onJoinPack: ((String) -> Unit)?) {

        imageOrAbbreviationView.setImage(item.pack)

        nameView.text = item.pack.name

        rankView.text = SpannableStringBuilder().apply {
            // Example: a member whose rank is not pending with rank number 3 gives "Rank: ", so
            // start is 6, the text grows to 8, and only "#3" in [6, 8) is bold; otherwise the line
            // reads "You would rank: #3".
            append(if (item.actingPetIsMember && !item.rank.isPending) "Rank: " else "You would rank: ")
            val start = length
            append("#${item.rank.number}")
            setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }

        joinButton.visibility = if (item.actingPetCanJoin) View.VISIBLE else View.GONE
        // With a null callback, the click does nothing.
        joinButton.setOnClickListener { onJoinPack?.invoke(item.pack.id) }
    }
}
