/*
 * Feeds the pet list with one row per entry in the selector's pets, followed by an "Add a dog" row
 * when adding is allowed. The count and view types are read live from PetSelectorView, so the list
 * stays consistent only after that view calls refreshList. Pet rows report taps to the selector's
 * listener; the add row also collapses the selector first.
 */
package com.elbedor.fi.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowRegular

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class PetsAdapter(private val context: Context, private val petSelectorView: PetSelectorView, private val addPetAllowed: Boolean, private val emphasizeFirstItem: Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type numbers returned by getItemViewType and matched in onCreateViewHolder.
     */
    private val VIEW_TYPE_PET = 0
    private val VIEW_TYPE_ADD_PET = 1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PetSelectorViewHolder {
        val view: View = when (viewType) {
            VIEW_TYPE_PET -> PetSelectorItemView(parent.context)
            VIEW_TYPE_ADD_PET -> {
                _LinearLayout(parent.context).apply {
                    gravity = Gravity.CENTER
                    bottomPadding = context.dip(8)
                    topPadding = context.dip(16)
                    imageView {
                        imageTintList = ColorStateList.valueOf(this@PetsAdapter.context.getColor(R.color.black50))
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        imageResource = R.drawable.ic_plus
                    }.lparams(context.dip(10), context.dip(10)) {
                        rightMargin = context.dip(8)
                    }
                    textView {
                        dinNarrowRegular(18f, R.color.black50)
                        text = "Add a dog"
                    }
                    setOnClickListener {
                        // Collapses before notifying, so the dropdown closes even when no listener
                        // is set.
                        petSelectorView.isCollapsed = true
                        petSelectorView.listener?.onAddPetSelected()
                    }
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                }
            }
            else -> View(parent.context)
        }
        return PetSelectorViewHolder(view)
    }

    /**
     * For example, 3 pets with adding allowed give 4 items, and position 3 is the add row.
     */
    override fun getItemCount() = petSelectorView.pets.size + if (addPetAllowed) 1 else 0

    /**
     * Any position beyond the pets list is treated as the add row.
     */
    override fun getItemViewType(position: Int) = if (position < petSelectorView.pets.size) VIEW_TYPE_PET else VIEW_TYPE_ADD_PET

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add row is fully built at creation, so only pet rows need binding.
        if (getItemViewType(position) == VIEW_TYPE_PET) {
            val pet = petSelectorView.pets[position]

            holder.itemView.apply {
                // The pet view type is always created as PetSelectorItemView in
                // onCreateViewHolder.
                this as PetSelectorItemView
                // Only position 0 is active and uncovered; every other row shows the inactive
                // overlay. Without emphasis these properties are never touched.
                if (emphasizeFirstItem) {
                    isActive = position == 0
                    inactiveOverlay.visibility = if (position == 0) View.GONE else View.VISIBLE
                }
                bindPet(pet)
                // Set on each bind so the click captures the pet for this position; unlike the add
                // row, it does not collapse the selector.
                setOnClickListener {
                    petSelectorView.listener?.onPetSelected(pet)
                }
            }
        }
    }
}
