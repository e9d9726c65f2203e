/*
 * Lays out a horizontal row of equally weighted bars made by createBarView and driven by assigning
 * models. The setter grows the row to the model count, hides any surplus bars and stores the list.
 * It then posts applyModels so bar widths are computed after layout has given the view a width.
 * Bars are never removed, only hidden and reused by later model lists.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.wrapContent

class MultiBarView<T : IBarView<*>>(context: Context, private val createBarView: () -> T) :
    _LinearLayout(context) {

    val barViews: Sequence<BarView>
        get() = children as Sequence<BarView>

    fun barViewAt(position: Int): BarView {
        return getChildAt(position) as BarView
    }

    @set:JvmName("models")
    var models: List<IBarView.Model> = listOf()
        set(value) {
            createBarsIfNecessary(value.size)
            hideBarsIfNecessary(value.size)

            field = value

            post {
                applyModels()
            }
        }
    fun setModels(models: List<IBarView.Model>) { this.models = models }

    private fun createBarsIfNecessary(targetBarCount: Int) {
        if (childCount < targetBarCount) {
            repeat(targetBarCount - childCount) {
                addView(
                        createBarView().apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    wrapContent,
                                    matchParent,
                                    1f
                            )
                        }
                )
            }
        }
    }

    /**
     * Hides children from the last index down to targetBarCount; for example, 5 children and 3
     * models hide indices 4 and 3. applyModels makes the used bars visible again.
     */
    private fun hideBarsIfNecessary(targetBarCount: Int) {
        if (childCount > targetBarCount) {
            (childCount - 1 downTo targetBarCount).forEach { index ->
                getChildAt(index).visibility = View.GONE
            }
        }
    }

    private fun applyModels() {
        // Example: a 300dp-wide view with 5 models gives 60dp per bar and a 15dp gap, so each bar
        // gets 45dp. With an empty list the loop below does nothing.
        val barWidthDp: Float = context.px2dip(width) / models.size
        val gapWidthDp: Float = barWidthDp / 4

        models.indices.forEach { index ->
            val barView = getChildAt(index) as IBarView<*>
            barView.model = models[index]
            barView.barWidthDp = barWidthDp.toInt() - gapWidthDp.toInt()
            barView.visibility = VISIBLE
        }
    }


}
