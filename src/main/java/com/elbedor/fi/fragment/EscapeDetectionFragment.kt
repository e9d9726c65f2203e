/*
 * A two-page onboarding screen explains escape detection and then hands off to a listener. One
 * MutableLiveData holding the selected tab drives the screen: the ViewPager, the dot indicator and
 * the button label each observe it, and both page swipes and button taps write to it.
 * onViewCreated seeds it with FIRST, which gives every observer its first value. Pages are built
 * on demand by the adapter, and their order follows the Tab enum.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.usePrimaryStyle
import com.elbedor.fi.view.DotIndicatorView
import com.elbedor.fi.view.GenericToolbar
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.button
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class EscapeDetectionFragment : BaseFragment() {
    /**
     * Read from the fragment arguments and inserted several times into the second page's text.
     */
    @Arg val petName: String by argExtra()

    interface Listener {
        fun onContinueFromEscapeDetection()
    }

    /**
     * Each constant's ordinal is its pager position and dot index, so the declaration order is the
     * page order. A new constant adds a page and a dot, and both when blocks in
     * createExplainerView must then cover it.
     */
    private enum class Tab {
        FIRST,
        SECOND,
    }

    private var explainerPager: ViewPager? = null

    var listener: Listener? = null

    /**
     * Each page's view is also the key object returned by instantiateItem, so isViewFromObject
     * compares the two directly and destroyItem removes that same view.
     */
    private val explainerPagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            // The position indexes straight into Tab.values(), which is safe because getCount
            // returns the same array's size.
            return createExplainerView(Tab.values()[position], container)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return Tab.values().size
        }
    }

    /**
     * It has no initial value, so no observer runs until onViewCreated sets FIRST.
     */
    private val selectedTab = MutableLiveData<Tab>()

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            GenericToolbar(context, title = "Escape Detection").also {
                addView(it)
            }

            ViewPager(context).apply {
                adapter = explainerPagerAdapter

                // A swipe writes the new tab, and the observer below moves the pager when the tab
                // changes elsewhere, such as from the button. Together they keep the pager and the
                // tab in step.
                addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        selectedTab.value = Tab.values()[position]
                    }
                })
                // Observers registered with viewLifecycleOwner are dropped when the view is
                // destroyed, so a recreated view does not stack observers.
                selectedTab.observe(viewLifecycleOwner) { selected ->
                    currentItem = selected.ordinal
                }
            }.also(::addView).lparams(width = matchParent, height = wrapContent) {
                // A weight of 1 lets the pager take all the height left between the toolbar and
                // the bottom controls.
                weight = 1f
            }.also {
                explainerPager = it
            }

            DotIndicatorView(context, Tab.values().size).apply {
                selectedTab.observe(viewLifecycleOwner) {
                    highlightAt(it.ordinal)
                }
            }.also(::addView)

            button {
                usePrimaryStyle()

                selectedTab.observe(viewLifecycleOwner) { selected ->
                    text = if (selected == Tab.FIRST) "Continue" else "Create Safe Zone"
                }

                // On the first page a tap only advances the tab, and the pager follows through its
                // observer. On the second page the tap goes to the listener, and nothing happens
                // if none is set.
                setOnClickListener {
                    if (selectedTab.value == Tab.FIRST) {
                        selectedTab.value = Tab.SECOND
                    } else {
                        listener?.onContinueFromEscapeDetection()
                    }
                }
            }.lparams(width = matchParent, height = dimen(R.dimen.button_height)) {
                margin = dip(16)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting the value here, after createView has registered the observers, shows the first
        // page, highlights the first dot and sets the button to "Continue".
        selectedTab.value = Tab.FIRST
    }

    private fun createExplainerView(tab: Tab, container: ViewGroup): View {
        val ctx = container.context

        return _ScrollView(ctx).apply {
            verticalLayout {
                val imageResId = when (tab) {
                    Tab.FIRST -> R.drawable.img_inside_safezone
                    Tab.SECOND -> R.drawable.img_outside_safezone
                }

                // Square image as wide as the screen
                val screenWidthDp = resources.configuration.screenWidthDp
                // The width in dp is converted back to pixels. For example, 360dp at density 2
                // gives 720px, which is used for both the width and the height to make the image
                // square.
                val explainerWidth = context.dip(screenWidthDp)

                imageView {
                    val paddingDp = dip(16)
                    padding = paddingDp
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(imageResId)
                }.also {
                    it.lparams(width = explainerWidth, height = explainerWidth)
                }

                val text = when (tab) {
                    Tab.FIRST -> {
                        "The most important factor in a dog’s recovery is the speed at which you are notified of the escape.\n\n" +
                            "We notify you about escapes using Safe\u00A0Zones and your\u00A0Location\u00A0Data."
                    }
                    Tab.SECOND -> {
                        "A Safe\u00A0Zone is a place where $petName can roam freely without an owner.\n\n" +
                            "We use your location data to check if $petName is alone or not. If $petName exits a safe zone alone, we’ll notify you."
                    }
                }

                textView {
                    val paddingDp = dip(32)
                    padding = paddingDp
                    dinNarrowLight(18f)
                    setLineSpacing(0f, 1.2f)
                    gravity = Gravity.CENTER

                    this.text = text
                }
            }
        }.also {
            // The adapter's instantiateItem contract expects the page to be added to the
            // container, and that happens here, not in the adapter.
            container.addView(it)
        }
    }
}
