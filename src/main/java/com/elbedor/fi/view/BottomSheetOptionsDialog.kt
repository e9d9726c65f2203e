/*
 * Builds a bottom sheet in code. It has an optional centred title, then one clickable row per
 * option with optional smaller subtext, then a Cancel row. Row clicks only run the option's
 * action, so the sheet stays open unless that action closes it.
 */
package com.elbedor.fi.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.getDrawableFromAttrRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class BottomSheetOptionsDialog(
    context: Context,
    title: String? = null,
    options: List<Option>
) : BottomSheetDialog(context) {

	/**
	 * The action receives the dialog itself, so it can call dismiss() or otherwise act on the
	 * sheet.
	 */
	data class Option(val text: CharSequence, val subtext: CharSequence? = null, val action: (dialog: BottomSheetOptionsDialog) -> Unit)

	init {
		setContentView(
			_LinearLayout(context).apply {
				orientation = LinearLayout.VERTICAL

				// With a null title no header row is added, so the first option sits at the top.
				title?.let {
					textView(title) {
						padding = dip(16)
						gravity = Gravity.CENTER
						dinNarrowRegular(22f)
					}.lparams(matchParent, wrapContent)
				}

				// Rows are added in list order. An empty list leaves only the title and Cancel.
				options.forEachIndexed { _, option ->
					verticalLayout {
						padding = dip(16)
						backgroundResource = R.drawable.border_bottom_white_bg
						foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
						setOnClickListener { option.action(this@BottomSheetOptionsDialog) }

						textView(option.text) {
							dinNarrowRegular(18f)
						}.lparams(matchParent, wrapContent)

						option.subtext?.let {
							textView(it) {
								dinNarrowRegular(14f, R.color.black50)
							}.lparams(matchParent, wrapContent)
						}
					}.lparams(matchParent, wrapContent)
				}

				// Cancel is always the last row. It only calls dismiss() and runs no option
				// action.
				textView("Cancel") {
					backgroundColor = context.getColor(R.color.white)
					foreground = context.getDrawableFromAttrRes(android.R.attr.selectableItemBackground)
					padding = dip(16)
					dinNarrowLight(18f)
					setOnClickListener {
						dismiss()
					}
				}.lparams(matchParent, wrapContent)
			}
		)

	}
}
