/*
 * Shows a pet's pack rankings as a scrolling list, optionally topped by a toolbar and a pinned
 * card for the all-dogs pack, with two full-screen overlays on top. The view model, built from the
 * current pet and the subject pet argument, supplies LiveData for the pack lists, the pinned pack,
 * subscription and follower state, and a follow notice. onViewCreated connects these to the
 * adapter and the pinned card. Every card, pinned or listed, is bound from the same pack, subject
 * and follower inputs plus the subscription flag, so a change to either flag rebinds them all. A
 * follow-notice panel and a social opt-out blocker sit above the list in the root frame and show
 * only while their observed values call for them.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.R
import com.elbedor.fi.activity.PackActivityStarter
import com.elbedor.fi.activity.SearchPacksActivityStarter
import com.elbedor.fi.adapter.DiffableAdapter
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dip
import com.elbedor.fi.model.PackWithRankingModel
import com.elbedor.fi.view.BlockerView
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.PackRankingView
import com.elbedor.fi.viewmodel.PacksViewModel
import com.elbedor.fi.viewmodel.PacksViewModelFactory
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class PacksFragment : BaseFragment() {
    @get:Arg
    var subjectPetId by argExtra<String>()
    @get:Arg
    var withHeader by argExtra<Boolean>()

    /**
     * Lazy, so currentPet and subjectPetId are read only when the view model is first requested,
     * not while the fragment is being constructed.
     */
    private val viewModelFactory by lazy {
        PacksViewModelFactory(currentPet.id, subjectPetId)
    }

    private val viewModel by viewModels<PacksViewModel> {
        viewModelFactory
    }

    private var allFiDogsView: PackRankingView? = null

    /**
     * True when the pet viewing the rankings is also the pet whose rankings are shown; every card
     * bind receives it.
     */
    private val actingPetIsSubject: Boolean
        get() = subjectPetId == currentPet.id

    /**
     * The adapter reads the view model's current flag values only at bind time, so changed
     * subscription or follower state reaches the list only through the notifyDataSetChanged call
     * in updatePackViews.
     */
    private val packFeedAdapter = object : DiffableAdapter<PackWithRankingModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val packView = PackRankingView(parent.context).apply {
                elevation = dip(2).toFloat()
            }
            return object : RecyclerView.ViewHolder(packView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as PackRankingView)?.apply {
                val packWithRankingModel = getItem(position)
                bind(
                    packWithRankingModel,
                    actingPetIsSubject,
                    viewModel.actingPetIsFollower.value ?: false,
                    viewModel.hasSubscription.value ?: false
                )
                setOnClickListener {
                    PackActivityStarter.start(context, packWithRankingModel.pack.id)
                }
                // New layout params are built on every bind, so a recycled view that last held the
                // final position loses its extra bottom margin when it is bound to any other
                // position.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                    .apply {
                        horizontalMargin = this@PacksFragment.dip(16)
                        topMargin = this@PacksFragment.dip(16)
                        if (position.isLast()) {
                            bottomMargin = this@PacksFragment.dip(16)
                        }
                    }
            }
        }
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.frameLayout {
        verticalLayout {
            fitsSystemWindows = true
            clipChildren = false
            clipToPadding = false
            backgroundColorResource = R.color.fiYellow

            // Without the header, allFiDogsView stays null, which makes updateAllFiDogsView a
            // no-op.
            if (withHeader) {
                verticalLayout {
                    GenericToolbar(context, "Rankings").apply {
                        backgroundColorResource = R.color.clear
                        leftImageButton.visibility = View.VISIBLE
                        leftImageButton.imageResource = R.drawable.ic_plus_round
                        leftImageButton.setOnClickListener {
                            SearchPacksActivityStarter.start(context)
                        }
                    }.also {
                        addView(it)
                    }
                    PackRankingView(context).apply {
                        elevation = dip(6).toFloat()
                    }.also {
                        addView(it)
                        allFiDogsView = it
                        it.layoutParams = LinearLayout.LayoutParams(
                            matchParent,
                            wrapContent
                        ).apply {
                            margin = context.dip(16)
                        }
                    }
                }.also {
                    it.layoutParams = LinearLayout.LayoutParams(
                        matchParent,
                        wrapContent
                    )
                }
            }

            frameLayout {
                backgroundColorResource = R.color.light_gray
                // The negative z keeps this list frame drawn beneath the header, which it overlaps
                // because of the negative top margin set below.
                z = -99f
                RecyclerView(context).apply {
                    // With a header the frame is pulled up 60dp and the list is padded down 50dp,
                    // so content starts 10dp above the header's bottom edge, plus each card's 16dp
                    // top margin; clipToPadding false lets cards scroll through the padded area.
                    topPadding = (if (withHeader) dip(50) else 0)
                    clipToPadding = false
                    layoutManager = LinearLayoutManager(context)
                    adapter = packFeedAdapter
                }.also {
                    addView(it)
                    it.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                }
            }.also {
                it.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).also {
                    it.topMargin = if (withHeader) -dip(60) else 0
                }
            }
        }.also {
            it.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }

        // Clickable so touches on the panel do not reach the list below it; both the text and the
        // visibility observers watch followNotice, and the panel shows only while the notice is
        // non-null.
        verticalLayout {
            isClickable = true
            gravity = Gravity.CENTER
            backgroundColorResource = R.color.white
            visibility = View.GONE

            this.imageView().apply {
                imageResource = R.drawable.img_follow_dog
            }.also {
                it.layoutParams = LinearLayout.LayoutParams(context.dip(86), context.dip(86))
            }

            this.textView() {
                topPadding = context.dip(28)
                horizontalPadding = context.dip(60)
                gravity = Gravity.CENTER
                dinNarrowLight(16f)
                viewModel.followNotice.observe(viewLifecycleOwner) {
                    text = it
                }
            }

            viewModel.followNotice.observe(viewLifecycleOwner) {
                this.visibility = if (it != null) View.VISIBLE else View.GONE
            }
        }.also {
            it.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }

        // Social Opt Out Blocker

        BlockerView(context).apply {
            // Added last to the root frame, the blocker covers everything else whenever the pet is
            // socially opted out; its button asks appState to clear the opt-out.
            appState.isSociallyOptedOut.observe(viewLifecycleOwner) {
                this.visibility = if (it) View.VISIBLE else View.GONE
            }
            textView.text = "Compare your activity to other dogs on the Fi\u00a0network with Rankings! To see how ${currentPet.name} ranks, ${currentPet.pronoun} profile must be visible to other dogs."
            button.text = "Make Visible"
            button.setOnClickListener {
                appState.setSocialOptOut(false)
            }
        }.also {
            addView(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (if (withHeader) viewModel.otherPacks else viewModel.allPacks).observe(viewLifecycleOwner) {
            // With a header, the all-dogs pack appears in the pinned card, so the list takes
            // otherPacks; without one it takes allPacks.
            packFeedAdapter.submitList(it)
        }
        viewModel.allFiDogsPack.observe(viewLifecycleOwner) {
            updateAllFiDogsView()
        }
        // Both flags feed every bind, so a change to either rebinds the pinned card and the whole
        // list.
        viewModel.hasSubscription.observe(viewLifecycleOwner) {
            updatePackViews()
        }
        viewModel.actingPetIsFollower.observe(viewLifecycleOwner) {
            updatePackViews()
        }
    }

    private fun updatePackViews() {
        updateAllFiDogsView()
        packFeedAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing until allFiDogsPack has a value; the click listener is set again on each call
     * so it opens the pack that was just bound.
     */
    private fun updateAllFiDogsView() {
        viewModel.allFiDogsPack.value?.let { allFiDogsPack ->
            allFiDogsView?.bind(
                allFiDogsPack,
                actingPetIsSubject,
                viewModel.actingPetIsFollower.value ?: false,
                viewModel.hasSubscription.value ?: false
            )
            allFiDogsView?.setOnClickListener {
                PackActivityStarter.start(context, allFiDogsPack.pack.id)
            }
        }
    }
}
