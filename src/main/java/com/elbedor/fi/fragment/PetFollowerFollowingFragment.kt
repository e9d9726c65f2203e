/*
 * Shows a pet's social lists as tabs above a swipeable pager, one page per
 * SocialPetsListFragment.Mode value. createView builds the toolbar, tab strip, divider and pager;
 * onViewCreated then links the tabs to the pager, gives each tab a custom view and selects
 * initialMode. The toolbar title and the tab counts follow the view model's LiveData for as long
 * as the view lives. Tab index, page index and Mode ordinal are treated as the same number
 * everywhere, and updateTabs dims every tab except the selected one.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.elbedor.fi.R
import com.elbedor.fi.extensions.applyHyphenIndicator
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.TitleValueUnitView
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModel
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModelFactory
import com.google.android.material.tabs.TabLayout
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class PetFollowerFollowingFragment : BaseFragment() {

    // Arguments.

    @get:Arg
    val petId: String by argExtra()

    /**
     * Its ordinal picks both the tab and the page shown first.
     */
    @get:Arg
    val initialMode: SocialPetsListFragment.Mode by argExtra()

    // Views.

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    // Member variables.

    /**
     * The view model factory need to be initialized as a lazy property to ensure [petId] has
     * already been fetched before creating the factory.
     */
    private val viewModelFactory by lazy { PetFollowersFollowingViewModelFactory(petId) }

    /**
     * Scoped to this fragment and built on first access through the lazy factory.
     */
    private val viewModel: PetFollowersFollowingViewModel by viewModels { viewModelFactory }

    // Functions.

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            // The title starts empty and is filled when petName emits; observing
            // viewLifecycleOwner stops updates once the view is destroyed.
            ankoView({ GenericToolbar(it, "") }, theme = 0) {
                viewModel.petName.observe(viewLifecycleOwner) {
                    titleTextView.text = it
                }

                titleTextView.isAllCaps = false
            }

            tabLayout = tabLayout {
                // Reselection also calls updateTabs, so the alpha values are refreshed even when
                // the current tab is tapped again.
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab) {
                        updateTabs()
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateTabs()
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) { }
                })

                // A null ripple colour removes the press ripple from the tabs.
                tabRippleColor = null
            }.lparams(width = matchParent, height = wrapContent)

            view {
                backgroundColorResource = R.color.black20
            }.lparams(width = matchParent, height = dip(1))

            viewPager = ankoView({ ViewPager(it) }, theme = 0) {
                // FragmentStatePagerAdapter adds its page fragments into this container id, so the
                // pager needs an id before the pages are attached.
                id = R.id.fragmentPager

                // With this behaviour only the visible page is resumed; the other pages stay at
                // STARTED.
                adapter = object : FragmentStatePagerAdapter(
                    childFragmentManager,
                    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
                {
                    override fun getCount() = SocialPetsListFragment.Mode.values().size

                    override fun getItem(position: Int): Fragment {
                        // The page at position p lists the Mode whose ordinal is p.
                        return SocialPetsListFragmentStarter.newInstance(petId,
                            SocialPetsListFragment.Mode.values()[position]
                        )
                    }

                    // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
                    // reusing the existing ones.
                    override fun getItemPosition(any: Any) = POSITION_NONE
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This creates one tab per adapter page, so it must run before getTabAt below; the !!
        // relies on the tab count matching the number of Mode values.
        tabLayout.setupWithViewPager(viewPager)

        // Customize tab layout views.
        SocialPetsListFragment.Mode.values().forEach { mode ->
            val tabAt = tabLayout.getTabAt(mode.ordinal)!!
            val context = tabLayout.context

            val customView = TitleValueUnitView(context, 16f).apply {
                gravity = Gravity.CENTER
                titleTextView.visibility = View.GONE
                valueTextView.apply {
                    rightPadding = dip(6)
                    // The value shows the mode's string form and the unit shows its live count.
                    // For example, a follower count of 12 sets the unit text to "12".
                    text = mode.toString()
                }
                unitTextView.textColorResource = R.color.black50

                // Set the bindings for updating this value.
                when (mode) {
                    SocialPetsListFragment.Mode.FOLLOWERS -> {
                        viewModel.totalFollowersCount.observe(viewLifecycleOwner) {
                            unitTextView.text = "$it"
                        }
                    }
                    SocialPetsListFragment.Mode.FOLLOWING -> {
                        viewModel.totalFollowingCount.observe(viewLifecycleOwner) {
                            unitTextView.text = "$it"
                        }
                    }
                    else -> Unit
                }

            }
            tabAt.customView = customView
        }

        // This will fail if the tab layout hasn't finished rendering.
        tabLayout.doOnLayout {
            // The indicator width is 72 dp converted to pixels.
            tabLayout.applyHyphenIndicator(tabLayout.context.dip(72))
            // Selecting the tab triggers onTabSelected, which runs updateTabs so the unselected
            // tabs start dimmed.
            tabLayout.getTabAt(initialMode.ordinal)!!.select()
        }

        // This is set straight away, so the right page loads without waiting for layout.
        viewPager.currentItem = initialMode.ordinal
    }

    private fun updateTabs() {
        SocialPetsListFragment.Mode.values().forEach { mode ->
            val isActive = (mode.ordinal == tabLayout.selectedTabPosition)
            // The safe calls skip a tab that is missing or has no custom view.
            tabLayout.getTabAt(mode.ordinal)?.customView?.apply {
                alpha = if (isActive) {
                    1.0F
                } else {
                    0.5F
                }
            }
        }
    }
}
