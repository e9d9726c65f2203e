/*
 * Builds a pet profile screen in code with Anko: a toolbar, a stats block (breed, Instagram,
 * weight, age, location), follower and following counts, optional follow, edit and collar buttons,
 * and a two-tab pager of photos and packs. Subclasses supply the pet id and the permission flags,
 * and those flags decide which optional controls get created at all. createView builds the views
 * and stores references in the public fields, so subclasses can fill them with data. onViewCreated
 * then binds the tabs to the pager. The view model, keyed by the pet id, feeds the two count
 * labels and gates navigation to the follower lists.
 */
package com.elbedor.fi.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager

import com.elbedor.fi.R
import com.elbedor.fi.activity.PetFollowerFollowingActivityStarter
import com.elbedor.fi.extensions.applyHyphenIndicator
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowExtraBold
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.useSmallPrimaryStyle
import com.elbedor.fi.extensions.useSmallSecondaryStyle
import com.elbedor.fi.utils.ImageUtils
import com.elbedor.fi.view.FollowButton
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.IconValueUnitView
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModel
import com.elbedor.fi.viewmodel.PetFollowersFollowingViewModelFactory
import com.google.android.material.tabs.TabLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Abstract base for profile screens. A subclass must override the id and flag members below, and
 * it populates the exposed views after createView has assigned them.
 */
abstract class BasePetProfileFragment : BaseFragment() {
    /**
     * These lateinit views are assigned only inside createView. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: GenericToolbar
    lateinit var breedView: IconValueUnitView
    lateinit var weightView: IconValueUnitView
    lateinit var yearsView: IconValueUnitView
    lateinit var monthsView: IconValueUnitView
    lateinit var locationLayout: View
    lateinit var locationView: TextView

    /**
     * This holds the whole Instagram column, label included, so the label and the value can be
     * hidden together.
     */
    lateinit var instagramSection: View

    lateinit var instagramView: IconValueUnitView

    /**
     * These stay null unless the matching allow flag was true when createView ran, so callers must
     * null-check them.
     */
    var editProfileButton: Button? = null
    var followButton: FollowButton? = null
    var moreFollowOptionsButton: ImageButton? = null
    var addCollarSection: View? = null
    var addCollarButton: View? = null
    private var tabLayout: TabLayout? = null
    private lateinit var viewPager: ViewPager

    /**
     * This is read lazily by the view model factory and inside click listeners, so the override
     * only has to be ready by the time the view is created.
     */
    abstract val petId: String

    abstract val allowFollow: Boolean

    abstract val allowEditProfile: Boolean

    abstract val allowEditPhotos: Boolean

    abstract fun onPetPhotoSelected(photoId: String)

    /**
     * The lazy wrapper delays reading the abstract petId until the view model is first requested,
     * instead of reading it during base-class construction.
     */
    private val viewModelFactory by lazy {
        PetFollowersFollowingViewModelFactory(petId)
    }

    /**
     * The view model is scoped to this fragment, so both count observers and both click handlers
     * share one instance.
     */
    private val viewModel: PetFollowersFollowingViewModel by viewModels { viewModelFactory }

    /**
     * Builds the entire view tree in one pass and assigns every lateinit field as a side effect.
     * Any view a subclass needs must be reached through those fields after this returns.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            fitsSystemWindows = true
            backgroundColorResource = R.color.white
            // Toolbar
            toolbar = ankoView({ GenericToolbar(it, "") }, theme = 0) {
                titleTextView.apply {
                    ellipsize = TextUtils.TruncateAt.END
                    isSingleLine = true
                    dinNarrowExtraBold(28f)
                    isAllCaps = false
                    // Assigning the modified params back to the view makes it pick up the new
                    // margin and request a layout.
                    val layoutParams = layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = dip(-4)
                    this.layoutParams = layoutParams
                }
                subtitleTextView.apply {
                    visibility = View.VISIBLE
                    dinNarrowRegular(14f, R.color.light_blue)
                    val layoutParams = layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = dip(-8)
                    this.layoutParams = layoutParams
                }
                // The overflow button is shown and stored only when following is allowed.
                // Otherwise moreFollowOptionsButton stays null.
                if (allowFollow) {
                    moreFollowOptionsButton = rightImageButton.apply {
                        visibility = View.VISIBLE
                        imageResource = R.drawable.ic_more
                    }
                }
            }
            frameLayout {
                verticalLayout {
                    // With clipping off, children can draw outside their bounds, such as the 2dp
                    // elevation shadows of the buttons further down.
                    clipChildren = false
                    clipToPadding = false

                    view {
                        backgroundColorResource = R.color.black20
                    }.lparams(width = matchParent, height = dip(1)) {
                        horizontalMargin = dip(16)
                    }

                    // The two inner columns each take width 0 with weight 1, so this row is split
                    // evenly between the breed/Instagram side and the weight/age/location side.
                    linearLayout {
                        padding = dip(16)
                        verticalLayout {
                            verticalLayout {
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        isAllCaps = true
                                        dinNarrowDemi(12f, R.color.black50)
                                        text = "Breed"
                                    }
                                }
                                breedView = ankoView({ IconValueUnitView(it) }, theme = 0) {}
                            }
                            verticalLayout {
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    imageView {
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
                                        setImageResource(R.drawable.ic_instagram_outline)
                                    }.lparams(width = dip(12), height = dip(12)) {
                                        rightMargin = dip(4)
                                    }

                                    textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        isAllCaps = true
                                        dinNarrowDemi(12f, R.color.black50)
                                        text = "Instagram"
                                    }
                                }
                                // Only the value text is recolored here. Icon and unit are left
                                // for the subclass to set.
                                instagramView = ankoView({ IconValueUnitView(it) }, theme = 0) {
                                    valueView.textColorResource = R.color.light_blue
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(16)
                            }.apply {
                                // The column is captured after its layout params are applied, so
                                // hiding instagramSection collapses its top margin as well.
                                instagramSection = this
                            }
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        verticalLayout {
                            gravity = Gravity.END
                            linearLayout {
                                gravity = Gravity.END
                                verticalLayout {
                                    linearLayout {
                                        gravity = Gravity.CENTER_VERTICAL

                                        textView {
                                            gravity = Gravity.CENTER_VERTICAL
                                            isAllCaps = true
                                            dinNarrowDemi(12f, R.color.black50)
                                            text = "Weight"
                                        }
                                    }

                                    // The id is set on the whole Weight column, not on weightView
                                    // itself.
                                    id = R.id.weight

                                    // Weight is the only stat whose unit is fixed here, as "lbs".
                                    // The age views get only unit padding.
                                    weightView = ankoView({ IconValueUnitView(it) }, theme = 0) {
                                        unitPadding = dip(2)
                                        unit = "lbs"
                                    }
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightMargin = dip(32)
                                }

                                verticalLayout {
                                    linearLayout {
                                        gravity = Gravity.CENTER_VERTICAL

                                        textView {
                                            gravity = Gravity.CENTER_VERTICAL
                                            isAllCaps = true
                                            dinNarrowDemi(12f, R.color.black50)
                                            text = "Age"
                                        }
                                    }

                                    id = R.id.birthday

                                    linearLayout {
                                        gravity = Gravity.CENTER_VERTICAL

                                        // Years and months sit side by side with a 4dp gap between
                                        // them, each carrying its own value and unit.
                                        yearsView = ankoView({ IconValueUnitView(it) }, theme = 0) {
                                            unitPadding = dip(2)
                                        }.lparams(width = wrapContent, height = wrapContent) {
                                            rightMargin = dip(4)
                                        }
                                        monthsView = ankoView({ IconValueUnitView(it) }, theme = 0) {
                                            unitPadding = dip(2)
                                        }
                                    }
                                }.lparams(width = wrapContent, height = wrapContent)
                            }

                            verticalLayout {
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        isAllCaps = true
                                        dinNarrowDemi(12f, R.color.black50)
                                        text = "Location"
                                    }
                                }

                                // The text is kept to one line so a long location cannot push the
                                // column taller.
                                locationView = textView {
                                    singleLine = true
                                    dinNarrowRegular(16f)
                                }.lparams(width = wrapContent, height = wrapContent)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                topMargin = dip(16)
                            }.apply {
                                // The whole Location column is exposed, so a subclass can hide the
                                // label together with the value.
                                locationLayout = this
                            }
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }
                    }.lparams(width = matchParent, height = wrapContent)

                    view {
                        backgroundColorResource = R.color.black20
                    }.lparams(width = matchParent, height = dip(1))

                    // This action row is always created, but its contents depend on the flags. It
                    // holds two count blocks plus up to two buttons.
                    linearLayout {
                        // These locals are captured so the post-layout pass below can re-center
                        // the two count blocks.
                        var followersTextContainer: View? = null
                        var followingTextContainer: View? = null

                        // Followers
                        frameLayout {
                            followersTextContainer = verticalLayout {
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        isAllCaps = true
                                        dinNarrowDemi(12f, R.color.black50)
                                        text = "Followers"
                                    }
                                }

                                textView {
                                    // LiveData dispatches only once the view lifecycle is started.
                                    // So the "--" assigned a few lines later is what shows until
                                    // the first count arrives.
                                    viewModel.totalFollowersCount.observe(viewLifecycleOwner) {
                                        text = "$it"
                                    }

                                    gravity = Gravity.CENTER
                                    singleLine = true
                                    dinNarrowRegular(16f)
                                    text = "--"
                                }
                            }.lparams(width = wrapContent, height = matchParent)

                            // The listener is always attached, but it navigates only after a
                            // follower count has arrived.
                            setOnClickListener {
                                if (viewModel.totalFollowersCount.value != null) {
                                    PetFollowerFollowingActivityStarter.start(requireContext(), petId, SocialPetsListFragment.Mode.FOLLOWERS)
                                }
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1.5f
                        }

                        // Following
                        frameLayout {
                            followingTextContainer = verticalLayout {
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        isAllCaps = true
                                        dinNarrowDemi(12f, R.color.black50)
                                        text = "Following"
                                    }
                                }

                                textView {
                                    // This mirrors the followers label, observing the following
                                    // count instead.
                                    viewModel.totalFollowingCount.observe(viewLifecycleOwner) {
                                        text = "$it"
                                    }

                                    gravity = Gravity.CENTER
                                    singleLine = true
                                    dinNarrowRegular(16f)
                                    text = "--"
                                }
                            }.lparams(width = wrapContent, height = matchParent)

                            // As with followers, tapping does nothing until the following count
                            // has loaded.
                            setOnClickListener {
                                if (viewModel.totalFollowingCount.value != null) {
                                    PetFollowerFollowingActivityStarter.start(requireContext(), petId, SocialPetsListFragment.Mode.FOLLOWING)
                                }
                            }
                        }.lparams(width = 0, height = matchParent) {
                            weight = 1.5f
                        }

                        // The weights split the row width. With both counts and one button, each
                        // count gets 1.5 of 5 parts (30%) and the button gets 2 of 5 (40%).
                        if (allowFollow) {
                            followButton = ankoView({ FollowButton(it, false) }, theme = 0) {
                                elevation = dip(2).toFloat()
                            }.lparams(width = 0, height = matchParent) {
                                weight = 2f
                            }
                        }

                        // If both flags are true, both buttons are added, giving total weight 7.
                        // Each count then gets about 21% and each button about 29%.
                        if (allowEditProfile) {
                            editProfileButton = button {
                                elevation = dip(2).toFloat()
                                useSmallSecondaryStyle()
                                isAllCaps = false

                                text = "Edit Profile"
                            }.lparams(width = 0, height = matchParent) {
                                weight = 2f
                            }
                        }

                        // If the row has already been laid out, the adjustment runs right away.
                        // Otherwise it waits for the first layout pass.
                        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                            // A child count of 2 means neither button was added. The two count
                            // blocks then each fill half the row and are centered inside their
                            // frames instead of sitting at the start.
                            when (childCount) {
                                0 -> visibility = View.GONE
                                2 -> if (followersTextContainer != null && followingTextContainer != null) {
                                    listOfNotNull(followersTextContainer, followingTextContainer)
                                        .forEach {
                                            (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                                            it.requestLayout()
                                        }
                                }
                            }
                        } else addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                view: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // The listener removes itself first, so the re-centering runs only
                                // once, on the first layout.
                                view.removeOnLayoutChangeListener(this)

                                when (childCount) {
                                    0 -> visibility = View.GONE
                                    2 -> if (followersTextContainer != null && followingTextContainer != null) {
                                        listOfNotNull(followersTextContainer, followingTextContainer)
                                            .forEach {
                                                (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                                                it.requestLayout()
                                            }
                                    }
                                }
                            }
                        })
                    }.lparams(width = matchParent, height = dimen(R.dimen.small_button_height)) {
                        margin = dip(16)
                    }

                    // The collar section is created only for editable profiles and starts hidden.
                    // A subclass must make addCollarSection visible for the button to appear.
                    if (allowEditProfile) {
                        frameLayout {
                            this.visibility = View.GONE
                            backgroundResource = R.drawable.border_top_white_bg

                            addCollarButton = button {
                                elevation = dip(2).toFloat()
                                useSmallPrimaryStyle()
                                isAllCaps = false
                                text = "Activate Collar"
                            }.lparams(width = matchParent, height = dimen(R.dimen.small_button_height)) {
                                margin = dip(16)
                            }
                        }.lparams(width = matchParent, height = wrapContent).also {
                            addCollarSection = it
                        }
                    }

                    // Both select and reselect refresh the tab styling. Unselect can stay empty
                    // because selecting the other tab restyles every tab at once.
                    tabLayout = tabLayout {
                        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                            override fun onTabReselected(tab: TabLayout.Tab) {
                                updateTabs()
                            }

                            override fun onTabUnselected(tab: TabLayout.Tab) {
                            }

                            override fun onTabSelected(tab: TabLayout.Tab) {
                                updateTabs()
                            }
                        })
                        // Passing null removes the touch ripple from the tabs.
                        setTabRippleColor(null)
                    }.lparams(width = matchParent, height = wrapContent) {
                        horizontalMargin = dip(32)
                    }

                    view {
                        backgroundColorResource = R.color.gray
                    }.lparams(width = matchParent, height = dip(1))

                    // The pager needs a view id because the state pager adapter adds its page
                    // fragments into the container with this id.
                    viewPager = ankoView({ ViewPager(it) }, theme = 0) {
                        id = R.id.fragmentPager

                        overScrollMode = View.OVER_SCROLL_NEVER
                        // With this behavior, only the visible page is resumed and off-screen
                        // pages are held at STARTED. Pages are child fragments, so they follow
                        // this fragment's lifecycle.
                        adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                            override fun getCount(): Int {
                                // The count is fixed at two pages, which matches the two titles
                                // applied in onViewCreated.
                                return 2
                            }

                            override fun getItem(position: Int): Fragment {
                                // Position 0 is the photo grid and position 1 is packs, in the
                                // same order as the "PHOTOS" and "RANKINGS" tabs.
                                return if (position == 0) {
                                    PetPhotosGridFragmentStarter.newInstance(
                                        petId,
                                        allowEditPhotos
                                    )
                                } else {
                                    PacksFragmentStarter.newInstance(petId, false)
                                }
                            }

                            override fun getItemPosition(`object`: Any): Int {
                                // Returning POSITION_NONE makes the pager recreate every page
                                // whenever notifyDataSetChanged is called, instead of keeping
                                // existing fragments.
                                return POSITION_NONE
                            }
                        }
                    }.lparams(width = matchParent, height = matchParent)
                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    /**
     * The listener is registered before super.onCreate, which restores saved child fragments. That
     * way, photo grids restored after a configuration change also get their callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is PetPhotosGridFragment -> fragment.apply {
                    // The photo-grid callbacks are re-bound each time such a child attaches,
                    // because function properties are not part of saved fragment state.
                    onAddPetPhotoSelected = {
                        ImageUtils.selectImage(fragment, this@BasePetProfileFragment.petId)
                    }
                    // Photo taps are forwarded to the subclass's onPetPhotoSelected, with the
                    // photo id passed through unchanged.
                    onPetPhotoSelected = { this@BasePetProfileFragment.onPetPhotoSelected(it) }
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // tabLayout is set in createView, so this block runs whenever the view was built by this
        // class.
        tabLayout?.apply {
            // setupWithViewPager creates one tab per pager page, so getTabAt(0) and getTabAt(1)
            // exist. The non-null assertions depend on the adapter count staying at 2.
            setupWithViewPager(viewPager)
            // Custom text views replace the default tab labels. This gives updateTabs a customView
            // whose alpha it can change.
            listOf("PHOTOS", "RANKINGS").forEachIndexed { index, title ->
                getTabAt(index)!!.customView = TextView(context).apply {
                    dinNarrowDemi(14f, R.color.black)
                    gravity = Gravity.CENTER
                    text = title
                }
            }
            // Once laid out, the indicator is applied and tab 0 is selected. Selecting it fires
            // onTabSelected, or onTabReselected if it was already selected, and either one runs
            // updateTabs so the unselected tab starts dimmed.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                applyHyphenIndicator(dip(72))

                getTabAt(0)!!.select()
            } else addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener unregisters itself so the indicator setup and the initial
                    // selection happen only on the first layout.
                    view.removeOnLayoutChangeListener(this)

                    applyHyphenIndicator(dip(72))

                    getTabAt(0)!!.select()
                }
            })
        }
        // This resets the pager to the photos page, keeping it in step with the tab 0 selection
        // made above.
        viewPager.currentItem = 0
    }

    /**
     * Sets full opacity on the selected tab's custom view and half opacity on every other tab. For
     * example, with two tabs and position 1 selected, tab 0 gets alpha 0.5 and tab 1 gets alpha 1.
     */
    private fun updateTabs() {
        tabLayout?.apply {
            (0 until tabCount).forEach { index ->
                getTabAt(index)?.customView?.apply {
                    alpha = if (index == selectedTabPosition) {
                        1f
                    } else 0.5f
                }
            }
        }
    }
}
