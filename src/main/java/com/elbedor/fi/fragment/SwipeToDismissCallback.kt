/*
 * Lets list rows be dismissed by swiping left, showing a DISMISS label in the gap the row leaves
 * behind. Dragging is never enabled. getSwipeDirs decides per row whether a swipe may start, and
 * onSwiped hands the finished swipe to the caller's listener. On each frame, onChildDraw paints
 * one prebuilt label under the moving row and then lets the base class apply the offset.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowBold
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding

/**
 * Custom callback to support swipe to dismiss.
 */
class SwipeToDismissCallback(
    val context: Context,
    val onSwipedListener: (RecyclerView.ViewHolder, Int) -> Unit
): ItemTouchHelper.SimpleCallback(0, 0) {

    /**
     * Built once in the constructor and reused on every frame and for every row, so drawing
     * allocates no views.
     */
    private val dismissView : LinearLayout = LinearLayout(context).apply {
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        padding = dip(16)

        backgroundColorResource = R.color.black38

        addView(TextView(context).apply {
            text = "DISMISS"
            dinNarrowBold(20, R.color.white)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                  ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    /**
     * Only a PetViewHolder whose isDismissible is true gets LEFT. Any other holder type, or a
     * non-dismissible pet row, gets 0 and cannot be swiped at all.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        with((viewHolder as? DiscoverFragment.PetViewHolder)) {
            if (this?.isDismissible == true) {
                ItemTouchHelper.LEFT
            }
            else {
                0
            }
        }

    /**
     * Returning false refuses every move, which matches the zero drag directions passed to
     * SimpleCallback.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Because getSwipeDirs only ever allows LEFT, the direction passed on here is LEFT.
        onSwipedListener(viewHolder, direction)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        viewHolder.itemView.apply {
            dismissView.measure(width, height)
            // The label takes the row's bounds so that it lines up with the row.
            dismissView.layout(left, top, right, bottom)

            // Draw the dismiss label only in the area uncovered by the swiped item
            c.save()
            // save and restore keep this translate and the clip below from affecting what the base
            // class draws next.
            c.translate(left.toFloat(), top.toFloat())
            // dX is negative when swiping left. For a row spanning 0 to 1080 with dX = -300,
            // clipLeft is 780, so the label shows only in the 300 px the row has vacated.
            val clipLeft = (right + dX.toInt())
            c.clipRect(clipLeft, 0, right, height)

            dismissView.draw(c)
            c.restore()
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
