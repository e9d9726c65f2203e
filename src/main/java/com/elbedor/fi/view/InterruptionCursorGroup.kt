/*
 * Shows one cursor view per overnight interruption inside a ConstraintLayout, biased towards each
 * interruption's midpoint, then hides any cursor that overlaps its left neighbour. bind reuses
 * children by index and creates only the shortfall. The overlap check needs real child bounds, so
 * it runs at once only when the group is laid out with no layout pending. Otherwise it waits for
 * the next layout pass.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isVisible

import com.elbedor.fi.model.OvernightSummary

import org.jetbrains.anko.wrapContent

class InterruptionCursorGroup(
    context: Context,
    private val cursorDirection: InterruptionCursorView.Direction
) : ConstraintLayout(context) {

    init {
        // ConstraintSet refers to the parent by id, so the group needs one before bind centers any
        // child against it.
        id = View.generateViewId()
    }

    fun bind(interruptions: List<OvernightSummary.Interruption>) {
        // Hide everything. Then create and "reuse" as necessary.
        children.forEach { it.isVisible = false }
        // Extra children left from an earlier, longer list are never removed; the loop above keeps
        // them hidden.
        val viewsToCreate = interruptions.size - children.count()
        if (viewsToCreate > 0) {
            repeat(viewsToCreate) {
                val cursorView = InterruptionCursorView(context, cursorDirection).apply {
                    isVisible = false
                    id = View.generateViewId()
                }
                addView(cursorView)
                cursorView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent)
            }
        }

        // Child i shows interruption i, so the order of children follows the order of the list.
        interruptions.forEachIndexed { index, interruption ->
            val childView = getChildAt(index) as InterruptionCursorView

            childView.apply {
                isVisible = true
                bind(interruption)
            }

            // Center the cursor horizontally, biased towards the middle of the interruption.
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // The bias is the midpoint of the two coordinates: start 0.2 and end 0.6 give 0.4,
            // which places the cursor 40% of the way from start to end.
            constraintSet.center(
                childView.id, id, ConstraintSet.START, 0, id, ConstraintSet.END, 0,
                ((interruption.endCoordinate + interruption.startCoordinate) / 2f)
            )
            constraintSet.applyTo(this)
        }

        // If we weren't actually laid out yet, we need to wait until after we are laid out.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself so the check runs only once, for the first
                    // layout after this bind.
                    removeOnLayoutChangeListener(this)
                    hideOverlappingChildren()
                }
            })
        } else {
            hideOverlappingChildren()
        }
    }

    private fun hideOverlappingChildren() {
        // We can't do this until after every View has been laid out.

        // If a child view overlaps the view before it, hide it.
        (0 until childCount).forEach { index ->
            if (index == 0) return@forEach
            val previousView = getChildAt(index - 1)
                .takeIf { it.isVisible } ?: return@forEach

            // If the previous child is hidden, including one hidden earlier in this loop, the
            // current child is not compared and stays visible.
            val currentView = getChildAt(index).takeIf { it.isVisible } ?: return@forEach

            if (currentView.left < previousView.right) {
                currentView.isVisible = false
            }
        }
    }
}
