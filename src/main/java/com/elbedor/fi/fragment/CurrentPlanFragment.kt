/*
 * Builds the current-plan screen in code with the Anko DSL: a toolbar, a raised card with the pet
 * photo, plan name, next billing date and amount, and a white panel listing what the plan
 * includes. The fragment passes its moduleId argument to a view model factory. Each view registers
 * its own LiveData observer on that view model as it is built, so text, image and visibility
 * change whenever the view model publishes new values. Billing cadence decides the content: YEAR
 * shows a vertical list of four feature rows, MONTH shows two rows of three icon tiles plus two
 * extra fine-print lines. Two private builders create the icon-and-title rows, and the vertical
 * one reuses the horizontal one.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.type.BillingCadence
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.viewmodel.CurrentPlanViewModel
import com.elbedor.fi.viewmodel.CurrentPlanViewModelFactory
import com.bumptech.glide.request.RequestOptions
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CurrentPlanFragment : BaseFragment() {

    /**
     * Read from the fragment's arguments through argExtra; in this file its only reader is the
     * lazy factory below.
     */
    @get:Arg
    val moduleId: String by argExtra()

    /**
     * Lazy, so moduleId is not read until the view model is first requested, which happens while
     * createView builds the views.
     */
    private val viewModelFactory by lazy { CurrentPlanViewModelFactory(moduleId) }
    /**
     * viewModels scopes the instance to this fragment, so the factory only runs when no view model
     * exists yet for it.
     */
    private val viewModel: CurrentPlanViewModel by viewModels { viewModelFactory }

    /**
     * Every observe call below uses viewLifecycleOwner, so observers are tied to the view's
     * lifecycle and a rebuilt view registers a fresh set rather than stacking onto the old views.
     */
    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            backgroundColorResource = R.color.light_gray

            ankoView({ GenericToolbar(it, "Current Plan") }, theme = 0) {
                backgroundColorResource = R.color.light_gray
            }

            frameLayout {
                horizontalPadding = dip(24)
                verticalPadding = dip(8)
                background =
                        gradientDrawable(
                                cornerRadius = dip(6),
                                fillColor = context.getColor(R.color.white)
                        )
                // elevation expects pixels as a Float, so the 4dp Int from dip is converted.
                elevation = dip(4).toFloat()

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        // Glide loads each new URL into this ImageView with a circular crop; the
                        // dog placeholder shows while loading and again if the load fails.
                        viewModel.petPhotoUrl.observe(viewLifecycleOwner, Observer { photoUrl ->
                            GlideApp.with(context).load(photoUrl).apply(
                                    RequestOptions.circleCropTransform()
                                            .error(R.drawable.ic_dog_placeholder)
                                            .placeholder(R.drawable.ic_dog_placeholder)
                            ).into(this)
                        })
                    }.lparams(
                            width = dip(48),
                            height = dip(48)
                    )
                    verticalLayout {
                        textView {
                            dinNarrowDemi(size = 18f)
                            viewModel.planName.observe(viewLifecycleOwner, Observer { planName ->
                                text = planName
                            })
                        }
                        textView {
                            dinNarrowRegular(
                                    size = 14f,
                                    color = R.color.black80
                            )
                            viewModel.nextBillingDateText.observe(viewLifecycleOwner, Observer {
                                text = it
                            })
                        }
                    }.lparams {
                        leftMargin = dip(16)
                    }
                }
                // A FrameLayout stacks its children, so this amount text shares the card's area
                // with the photo row and END gravity pins it to the right edge.
                textView {
                    dinNarrowRegular(size = 18f)
                    viewModel.billingAmountText.observe(viewLifecycleOwner, Observer {
                        text = it
                    })
                }.lparams {
                    gravity = Gravity.END
                }
            }.lparams(width = matchParent, height = wrapContent) {
                // 16dp on all four sides, so the card floats inside the gray background.
                margin = dip(16)
            }


            // Weight 1 in the outer vertical layout lets this white panel take the height left
            // below the toolbar and card.
            verticalLayout {
                backgroundColorResource = R.color.white
                setPadding(dip(32), dip(32), dip(32), dip(32))

                verticalLayout {
                    gravity = Gravity.CENTER
                    // Negative top padding cancels the panel's 32dp top padding for this block, so
                    // the header sits at the panel's top edge while the sides keep their 32dp.
                    topPadding = -dip(32)

                    textView {
                        gravity = Gravity.CENTER
                        dinNarrowDemi(
                                size = 16f,
                                color = R.color.black80
                        )
                        // YEAR gives the GPS header; MONTH, any other cadence or null gives "PLAN
                        // INCLUDES:".
                        viewModel.billingCadence.observe(viewLifecycleOwner, Observer { cadence ->
                            text =
                                    if (cadence == BillingCadence.YEAR) "GPS SUBSCRIPTIONS INCLUDE:" else "PLAN INCLUDES:"
                        })
                    }

                    verticalLayout {
                        // Starts GONE so the yearly list stays hidden until a cadence arrives, and
                        // is shown only for YEAR.
                        visibility = View.GONE
                        viewModel.billingCadence.observe(viewLifecycleOwner, Observer { cadence ->
                            visibility =
                                    if (cadence == BillingCadence.YEAR) View.VISIBLE else View.GONE
                        })

                        // The empty lambdas mean the rows keep the helper's default layout.
                        titleAndIconView(
                                title = "24/7 GPS-LTE tracking & Lost Dog Mode",
                                iconRes = R.drawable.ic_pin_outline
                        ) {}

                        titleAndIconView(
                                title = "Track your dog anytime, from anywhere",
                                iconRes = R.drawable.ic_paws_outline
                        ) {}

                        titleAndIconView(
                                title = "Safe Zones, escape monitoring & alerts",
                                iconRes = R.drawable.ic_eye_outline
                        ) {}

                        titleAndIconView(
                                title = "Daily, weekly & monthly activity history",
                                iconRes = R.drawable.ic_bar_graph
                        ) {}
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = dip(32)
                        rightMargin = dip(10)
                    }

                    // First monthly row of tiles; like the second row below, it is visible only
                    // for MONTH, so a cadence that is neither YEAR nor MONTH leaves only the
                    // header above the divider.
                    linearLayout {
                        visibility = View.GONE
                        viewModel.billingCadence.observe(viewLifecycleOwner, Observer { cadence ->
                            visibility =
                                    if (cadence == BillingCadence.MONTH) View.VISIBLE else View.GONE
                        })

                        // Width 0 with weight 1 on each of the three tiles splits the row into
                        // equal thirds of the available width.
                        verticalTitleAndIconView(
                                title = "Collar\nKit",
                                iconRes = R.drawable.ic_collar_outline
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        verticalTitleAndIconView(
                                title = "24/7 Location\nTracking",
                                iconRes = R.drawable.ic_pin_outline
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        verticalTitleAndIconView(
                                title = "Escape\nMonitoring",
                                iconRes = R.drawable.ic_eye_outline
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(32)
                    }

                    // Second monthly row, with the same MONTH-only rule as the first.
                    linearLayout {
                        visibility = View.GONE
                        viewModel.billingCadence.observe(viewLifecycleOwner, Observer { cadence ->
                            visibility =
                                    if (cadence == BillingCadence.MONTH) View.VISIBLE else View.GONE
                        })

                        verticalTitleAndIconView(
                                title = "Device\nUpgrades",
                                iconRes = R.drawable.ic_plus_outline
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        verticalTitleAndIconView(
                                title = "Behavioral\nInsights",
                                iconRes = R.drawable.ic_line_graph
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        verticalTitleAndIconView(
                                title = "Connect With\nOther Dogs",
                                iconRes = R.drawable.ic_paws_outline
                        ) {}.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        // 16dp here versus 32dp on the first row keeps the two tile rows visually
                        // grouped.
                        topMargin = dip(16)
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    // Weight 1 lets the feature block absorb the panel's spare height, which
                    // pushes the divider and fine print toward the bottom of the panel.
                    weight = 1f
                }

                // A 1dp divider between the feature block and the fine print.
                view {
                    backgroundColorResource = R.color.black20
                }.lparams(width = matchParent, height = dip(1))

                verticalLayout {
                    // Lines at these positions are only shown for monthly plans
                    val monthOnlyIndexes = listOf(0, 3)
                    // With indexes 0 and 3 gated, a YEAR plan shows only the warranty and support
                    // lines (indexes 1 and 2), while a MONTH plan shows all four lines.
                    listOf(
                            "\u2022 Subscriptions carry a 6 month minimum commitment",
                            "\u2022 Subscriptions include 1 Year Warranty on all hardware",
                            "\u2022 7 day/week live Customer Support",
                            "\u2022 Discounted upgrades to next collar generation"
                    ).forEachIndexed { index, line ->
                        textView {
                            dinNarrowRegular(
                                    size = 14f,
                                    color = R.color.black50
                            )
                            // Only gated lines get a starting GONE and an observer; the other
                            // lines are never hidden.
                            if (monthOnlyIndexes.contains(index)) {
                                visibility = View.GONE
                                viewModel.billingCadence.observe(viewLifecycleOwner, Observer { cadence ->
                                    visibility =
                                            if (cadence == BillingCadence.MONTH) View.VISIBLE else View.GONE
                                })
                            }
                            // Setting the text after the observer is registered does not affect
                            // visibility; the two are independent.
                            text = line
                        }
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(32)
                    bottomMargin = dip(16)
                }

            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(46)
                weight = 1f
            }
        }
    }

    /**
     * Adds a horizontal row to whichever parent calls it: a 22dp icon with 10dp margin on every
     * side, then the title. CENTER_VERTICAL aligns the icon with the title.
     */
    private inline fun ViewManager.titleAndIconView(
        title: String,
        iconRes: Int,
        init: LinearLayout.() -> Unit
    ): LinearLayout = linearLayout {
        gravity = Gravity.CENTER_VERTICAL

        imageView {
            // CENTER_INSIDE scales the drawable down to fit the 22dp box without cropping.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(iconRes)
        }.lparams(width = dip(22), height = dip(22)) {
            margin = dip(10)
        }

        textView {
            dinNarrowRegular(
                    size = 16f,
                    color = R.color.black80
            )
            gravity = Gravity.CENTER
            text = title
        }

        // The caller's init runs after the defaults and children are set, so it can override
        // orientation and gravity, which verticalTitleAndIconView relies on.
        init()
    }

    /**
     * Builds the same icon and title children through titleAndIconView, then switches the row to
     * vertical so the icon stacks above the title. The caller's own init runs after that switch.
     */
    private inline fun ViewManager.verticalTitleAndIconView(
        title: String,
        iconRes: Int,
        init: LinearLayout.() -> Unit
    ): LinearLayout =
        titleAndIconView(
                title = title,
                iconRes = iconRes
        ) {
            orientation = LinearLayout.VERTICAL
            // Replaces CENTER_VERTICAL from the base row so the icon and the multi-line title are
            // centered across the tile's width.
            gravity = Gravity.CENTER_HORIZONTAL
            init()
        }
}
