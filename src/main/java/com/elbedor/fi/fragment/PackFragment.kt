/*
 * Builds a pack ranking screen in Anko layout code and keeps it in step with PackViewModel through
 * LiveData observers. createView builds the header, the rank card, the age-filter tabs over a
 * ViewPager of ranking boards, and two bottom bars, and it registers several observers inside the
 * layout blocks. onViewCreated registers the rest. Changes to subscription, membership, pack rank
 * or the cannot-join reason all go to updateNotice, which sets the notice first and then calls
 * updateRankViews, because the age-rank decision reads the notice's visibility. The join and leave
 * actions call ViewModel operations and close the hosting activity when those report success.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.bold
import androidx.core.text.color
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.extensions.dinNarrowBold
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.gradientDrawable
import com.elbedor.fi.extensions.lottieAnimationView
import com.elbedor.fi.extensions.tickerView
import com.elbedor.fi.extensions.useSmallPrimaryStyle
import com.elbedor.fi.extensions.viewPager
import com.elbedor.fi.glide.GlideApp
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.view.FiDialog
import com.elbedor.fi.view.GenericTabLayout
import com.elbedor.fi.view.ImageOrAbbreviationView
import com.elbedor.fi.view.RankChangeView
import com.elbedor.fi.view.RankView
import com.elbedor.fi.view.genericTabLayout
import com.elbedor.fi.view.genericToolbar
import com.elbedor.fi.view.imageOrAbbreviationView
import com.elbedor.fi.view.rankChangeView
import com.elbedor.fi.view.rankView
import com.elbedor.fi.viewmodel.PackViewModel
import com.elbedor.fi.viewmodel.PackViewModelFactory
import com.elbedor.fi.viewmodel.Result
import com.bumptech.glide.request.RequestOptions
import com.marcinmoskala.activitystarter.argExtra
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import java.text.NumberFormat
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.allCaps
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sp
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Every view field below is lateinit and is assigned only while createView runs, so any method
 * that reads one must run after the view exists; onViewCreated and the click handlers meet that
 * condition.
 */
class PackFragment : BaseFragment() {
  /**
   * The pack identifier is read from the fragment's arguments through argExtra, and it keys both
   * the ViewModel factory and every ranking page built by the pager adapter.
   */
  @Arg val packId: String by argExtra()

  /**
   * Lazy, so the current pet and packId are read on the first access to viewModel, which happens
   * inside createView once the arguments are available.
   */
  private val viewModelFactory by lazy { PackViewModelFactory(getCurrentPet().id, packId) }
  internal val viewModel by viewModels<PackViewModel> { viewModelFactory }
  /**
   * Holds the running steps animation so that a new pack emission can cancel it before starting
   * another, which keeps two coroutines from writing to the ticker at once.
   */
  private var stepsAnimJob: Job? = null

  /**
   * Uses the default locale's number format, so in an English locale a total of 12345 is shown as
   * "12,345".
   */
  internal val numberFormatter: NumberFormat by lazy { NumberFormat.getNumberInstance() }
  /**
   * joinLoader is the black bar with the running-dog animation that joinPack reveals while a join
   * request is in progress.
   */
  lateinit var joinLoader: View
  lateinit var joinLoaderAnimView: LottieAnimationView
  private lateinit var imageOrAbbreviationView: ImageOrAbbreviationView
  private lateinit var titleTextView: TextView
  lateinit var totalStepsTextView: TickerView
  private lateinit var allRankView: RankView
  private lateinit var allRankChangeLayout: View
  private lateinit var allRankChangeView: RankChangeView
  private lateinit var ageRankLayout: View
  private lateinit var ageRankLabelView: TextView
  private lateinit var ageRankView: RankView
  private lateinit var ageRankChangeView: RankChangeView
  private lateinit var noticeTextView: TextView
  private lateinit var tabLayout: GenericTabLayout
  private lateinit var viewPager: ViewPager

  override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.run {
    frameLayout {
      verticalLayout {
        backgroundColorResource = R.color.fiYellow
        frameLayout {
          genericToolbar("") {
            backgroundColorResource = R.color.clear
            // The exit button is shown only while the ViewModel says the acting pet can leave, and
            // tapping it opens the membership or leave dialog.
            viewModel.actingPetCanLeave.observe(viewLifecycleOwner, Observer { bool -> rightImageButton.visibility = if (bool) View.VISIBLE else View.GONE })
            rightImageButton.imageResource = R.drawable.ic_exit
            rightImageButton.imageTintList = ColorStateList.valueOf(context.getColor(R.color.black))
            rightImageButton.setOnClickListener { showMembershipReasonOrLeavePack() }
          }
          verticalLayout {
            gravity = Gravity.CENTER
            imageOrAbbreviationView = imageOrAbbreviationView {
              elevation = dip(6).toFloat()
            }.lparams {
              width = dip(60)
              height = dip(60)
              topMargin = dip(12)
              bottomMargin = dip(4)
            }
            titleTextView = textView {
              gravity = Gravity.CENTER
              horizontalPadding = dip(14)
              dinNarrowBold(22F)
              allCaps = true
            }
            linearLayout {
              gravity = Gravity.CENTER
              imageView(R.drawable.ic_paw) {
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.black50))
              }.lparams(width = dip(12), height = dip(12)) {
                rightMargin = dip(4)
              }
              totalStepsTextView = tickerView {
                typeface = ResourcesCompat.getFont(context, R.font.din_narrow_bold)
                // A numeric character list lets the ticker roll digits when its text changes,
                // instead of swapping the text in one step.
                setCharacterLists(TickerUtils.provideNumberList())
                textSize = context.sp(12).toFloat()
              }
              textView(" steps this month") {
                dinNarrowRegular(12F, R.color.black50)
              }
            }.lparams(width = matchParent, height = wrapContent)
          }.lparams(width = matchParent, height = wrapContent)
        }
        linearLayout {
          background = gradientDrawable(fillColor = context.getColor(R.color.white), cornerRadius = dip(20))
          horizontalPadding = dip(20)
          verticalPadding = dip(16)
          gravity = Gravity.CENTER_VERTICAL
          imageView {
            // The same drawable serves as both placeholder and error image, so a missing or
            // failing photo URL still shows the dog placeholder inside the circle crop.
            GlideApp.with(context).load(getCurrentPet().primaryPhoto?.photoUrl).apply(RequestOptions
              .circleCropTransform()
              .error(R.drawable.ic_dog_placeholder)
              .placeholder(R.drawable.ic_dog_placeholder)
            ).into(this)
          }.lparams(width = dip(56), height = dip(56)) {
            rightMargin = dip(24)
          }
          verticalLayout {
            leftPadding = dip(8)
            backgroundResource = R.drawable.border_left_white_bg
            linearLayout {
              gravity = Gravity.CENTER_VERTICAL
              imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageResource = R.drawable.ic_star_outline
              }.lparams(width = dip(8), height = dip(8))
              textView("RANK: ALL") {
                leftPadding = dip(4)
                allCaps = true
                dinNarrowRegular(10F, R.color.black50)
              }
            }.lparams(width = wrapContent, height = wrapContent) {
              bottomMargin = dip(4)
            }
            allRankView = rankView {
              valueTextView.dinNarrowLight(36F)
              // The negative top padding pulls the large rank number up toward its label.
              valueTextView.topPadding = -dip(6)
              unitTextView.textSize = 12F
              unitTextView.allCaps = false
              unitTextView.topPadding = 0
            }.lparams(width = wrapContent, height = wrapContent) {
              leftMargin = dip(12)
            }
            allRankChangeLayout = linearLayout {
              gravity = Gravity.CENTER_VERTICAL
              allRankChangeView = rankChangeView {
                iconView.lparams {
                  width = dip(8)
                  height = dip(8)
                }
                valueView.dinNarrowRegular(10F)
                valueView.leftPadding = dip(1)
              }.lparams(width = wrapContent, height = wrapContent)
              textView("THIS WEEK") {
                leftPadding = dip(4)
                dinNarrowRegular(10F, R.color.black50)
              }
            }.lparams(width = wrapContent, height = wrapContent) {
              // The negative top margin tucks the weekly-change row under the rank value.
              topMargin = -dip(4)
              leftMargin = dip(12)
            }
          }.lparams(width = 0, height = wrapContent) {
            weight = 1F
          }
          ageRankLayout = verticalLayout {
            // Starts hidden and becomes visible only after getAgeRank succeeds inside
            // updateRankViews.
            visibility = View.GONE
            leftPadding = dip(8)
            backgroundResource = R.drawable.border_left_white_bg
            linearLayout {
              gravity = Gravity.CENTER_VERTICAL
              imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageResource = R.drawable.ic_star_outline
              }.lparams(width = dip(8), height = dip(8))
              ageRankLabelView = textView {
                leftPadding = dip(4)
                allCaps = true
                dinNarrowRegular(10F, R.color.black50)
              }
            }.lparams(width = wrapContent, height = wrapContent) {
              bottomMargin = dip(4)
            }
            ageRankView = rankView {
              valueTextView.dinNarrowLight(36F)
              valueTextView.topPadding = -dip(6)
              unitTextView.textSize = 12F
              unitTextView.allCaps = false
              unitTextView.topPadding = 0
            }.lparams(width = wrapContent, height = wrapContent) {
              leftMargin = dip(12)
            }
            linearLayout {
              gravity = Gravity.CENTER_VERTICAL
              ageRankChangeView = rankChangeView {
                iconView.lparams {
                  width = dip(8)
                  height = dip(8)
                }
                valueView.dinNarrowRegular(10F)
                valueView.leftPadding = dip(1)
              }.lparams(width = wrapContent, height = wrapContent)
              textView("THIS WEEK") {
                leftPadding = dip(4)
                dinNarrowRegular(10F, R.color.black50)
              }
            }.lparams(width = wrapContent, height = wrapContent) {
              topMargin = -dip(4)
              leftMargin = dip(12)
            }
          }.lparams(width = 0, height = wrapContent) {
            weight = 1F
          }
          noticeTextView = textView {
            // Starts hidden; updateNotice shows it only when one of its notice cases applies.
            visibility = View.GONE
            gravity = Gravity.CENTER
            dinNarrowLight(12F)
            setLineSpacing(0F, 1.2F)
          }.lparams(width = 0, height = wrapContent) {
            weight = 1F
          }
        }.lparams(width = matchParent, height = wrapContent) {
          horizontalMargin = dip(16)
          topMargin = dip(16)
          bottomMargin = dip(14)
        }
        tabLayout = genericTabLayout {}.lparams(width = matchParent, height = wrapContent)
        viewPager = viewPager {
          // The pager needs a view id because FragmentStatePagerAdapter places its page fragments
          // into that container through the child fragment manager.
          id = R.id.fragmentPager
          overScrollMode = View.OVER_SCROLL_NEVER
          // With this behavior, only the page currently shown is moved to the resumed state, and
          // pages to either side stay started.
          adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
              return PackRankingsBoardFragmentStarter.newInstance(
                packId,
                viewModel.ageFilters.value!![position]
              )
            }
            override fun getCount(): Int = viewModel.ageFilters.value?.size ?: 0
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a changed
            // filter list replaces the old boards instead of reusing them at the same positions.
            override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
          }
        }.lparams(width = matchParent, height = matchParent)
      }.lparams(matchParent, matchParent)
      // Shade at the bottom behind the join bar, shown while the pet is not a member
      view {
        // Being clickable, the shade takes touches in its 120dp band so taps do not reach the
        // pager beneath it.
        isClickable = true
        // The shade shows only while the acting pet is not a member, which is also when the join
        // bar below is visible.
        viewModel.actingPetIsMember.observe(this@PackFragment.viewLifecycleOwner, Observer { bool -> visibility = if (bool) View.GONE else View.VISIBLE })
        background = gradientDrawable().apply {
          orientation = GradientDrawable.Orientation.TOP_BOTTOM
          colors = arrayOf(R.color.clear, R.color.black20).map { context.getColor(it) }.toIntArray()
        }
      }.lparams(width = matchParent, height = dip(120)) {
        gravity = Gravity.BOTTOM
      }
      linearLayout {
        horizontalPadding = dip(20)
        visibility = View.GONE
        background = gradientDrawable(fillColor = context.getColor(R.color.black), cornerRadius = dip(12))
        gravity = Gravity.CENTER_VERTICAL
        val ssb = SpannableStringBuilder().apply {
          bold { append("You've been added to this Ranking!") }
          append("\nYour rank will appear here shortly, so check back soon!")
        }
        textView(SpannedString(ssb)) {
          dinNarrowLight(14F, R.color.white)
          setLineSpacing(0F, 1.2F)
        }.lparams(width = 0, height = wrapContent) {
          weight = 1F
        }
        joinLoaderAnimView = lottieAnimationView {
          setAnimation(R.raw.anim_running_dog)
          // The negative vertical padding lets the animation draw larger than its 32dp-high slot.
          verticalPadding = -dip(32)
          repeatCount = LottieDrawable.INFINITE
        }.lparams(width = dip(64), height = dip(32)) {
          verticalMargin = dip(12)
        }
      }.lparams(matchParent, dip(62)) {
        horizontalMargin = dip(12)
        bottomMargin = dip(16)
        gravity = Gravity.BOTTOM
      }.also { joinLoader = it }
      relativeLayout {
        padding = dip(12)
        visibility = View.GONE
        background = gradientDrawable(fillColor = context.getColor(R.color.black), cornerRadius = dip(12))
        // The join bar mirrors the shade: visible while the acting pet is not a member, and gone
        // once it is.
        viewModel.actingPetIsMember.observe(this@PackFragment.viewLifecycleOwner, Observer { bool -> visibility = if (bool) View.GONE else View.VISIBLE })
        linearLayout {
          id = R.id.notice
          horizontalPadding = dip(10)
          gravity = Gravity.CENTER_VERTICAL
          imageView(R.drawable.ic_eye_fill) {
            // The eye icon appears only in pure preview mode, that is, when there is no
            // cannot-join reason.
            viewModel.actingPetCannotJoinReason.observe(this@PackFragment.viewLifecycleOwner, Observer { str -> visibility = if (str == null) View.VISIBLE else View.GONE })
          }.lparams(width = wrapContent, height = wrapContent) {
            rightMargin = dip(6)
          }
          textView {
            // Shows the cannot-join reason, or "PREVIEWING" when the reason is null.
            viewModel.actingPetCannotJoinReason.observe(this@PackFragment.viewLifecycleOwner, Observer { str -> text = str ?: "PREVIEWING" })
            dinNarrowLight(14F, R.color.white)
          }.lparams(width = wrapContent, height = wrapContent)
        }.lparams(width = wrapContent, height = wrapContent) {
          alignParentStart()
          centerVertically()
          // This relative-layout rule refers to the button's id, which is set to R.id.button
          // further down; the two ids must stay matched or the text could run under the button.
          leftOf(R.id.button)
        }
        button("Join Ranking") {
          id = R.id.button
          // A disabled button is also drawn at half opacity, so an ineligible pet sees the join
          // action greyed out.
          viewModel.actingPetCanJoin.observe(this@PackFragment.viewLifecycleOwner, Observer { bool ->
            isEnabled = bool
            alpha = if (bool) 1F else 0.5F
          })
          useSmallPrimaryStyle()
          horizontalPadding = dip(32)
          setOnClickListener { joinPack() }
        }.lparams(
          width = wrapContent,
          height = dimen(R.dimen.small_button_height)
        ) {
          centerVertically()
          alignParentEnd()
        }
      }.lparams(matchParent, dip(62)) {
        horizontalMargin = dip(12)
        bottomMargin = dip(16)
        gravity = Gravity.BOTTOM
      }
    }
  }

  /**
   * Registers the observers that need the finished view. Several of them call updateRankViews, so
   * it may run many times and must stay idempotent apart from its age-rank request.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel.pack.observe(viewLifecycleOwner, Observer { pack ->
      imageOrAbbreviationView.setImage(pack)
      titleTextView.text = pack.name
      // Cancels any earlier animation, since a new pack emission restarts the sequence from the
      // beginning.
      stepsAnimJob?.cancel()
      stepsAnimJob = launch {
        // The ticker is set to 0 after 250ms and to the real total 750ms later, so it rolls up
        // from zero; for example it shows "0" and then rolls to "12,345".
        delay(250)
        totalStepsTextView.text = numberFormatter.format(0)
        delay(750)
        totalStepsTextView.text = numberFormatter.format(pack.totalRankedSteps)
        tickTotalSteps(pack, this@PackFragment)
      }
    })
    viewModel.packRank.observe(viewLifecycleOwner, Observer { rank -> updateRankViews() })
    // distinctUntilChanged keeps a re-emitted list that is equal to the last one from rebuilding
    // the pages and jumping back to the first tab.
    viewModel.ageFilters.distinctUntilChanged().observe(viewLifecycleOwner, Observer { ageFilters ->
      viewPager.adapter?.notifyDataSetChanged()
      // Tabs appear only when there is more than one filter. For [ALL, PUPPY] the labels are "All"
      // and "Puppies"; a single filter shows one page and no tab bar.
      if (ageFilters.count() > 1) {
        tabLayout.visibility = View.VISIBLE
        tabLayout.setupWithViewPager(viewPager) {
          when (ageFilters[it]) {
            PackAgeFilter.ALL -> "All"
            PackAgeFilter.PUPPY -> "Puppies"
            PackAgeFilter.ADULT -> "Adults"
            PackAgeFilter.SENIOR -> "Seniors"
            else -> "Other"
          }
        }
      } else {
        tabLayout.visibility = View.GONE
      }
      // Each new filter list returns the pager to its first page.
      viewPager.currentItem = 0
    })
    viewModel.hasSubscription.observe(viewLifecycleOwner, Observer { updateRankViews() })
    // The notice depends on all four of these values, so a change in any of them recomputes it,
    // and through updateNotice the rank views as well.
    listOf(
      viewModel.hasSubscription,
      viewModel.actingPetIsMember,
      viewModel.packRank,
      viewModel.actingPetCannotJoinReason,
      ).forEach { it.observe(viewLifecycleOwner, Observer { updateNotice() }) }
  }

  /**
   * Opens a dialog that either confirms leaving, for a manual join, or explains why the pet was
   * placed in the pack, and offers a leave button when leaving is allowed.
   */
  private fun showMembershipReasonOrLeavePack() {
    // When the pet did not join manually and the ViewModel has no membership reason, the elvis
    // return skips the dialog entirely; the dialog also needs a loaded pack for its image.
    val message = if (viewModel.actingPetDidManuallyJoin) "Are you sure you want to leave this Ranking?" else viewModel.getActingPetMembershipReason() ?: return
    val pack = viewModel.pack.value ?: return
    FiDialog(requireContext()).apply {
      setMessage(message)
      setTitle(if (viewModel.actingPetDidManuallyJoin) null else "Why am I in these Ranks?")
      onInitImageFrame = { frame ->
        val imageView = ImageOrAbbreviationView(requireContext()).apply {
          setImage(pack)
          layoutParams = FrameLayout.LayoutParams(dip(80), dip(80)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
          }
        }
        frame.addView(imageView)
      }
      // The comparison with true treats a not-yet-loaded value as "cannot leave", so no leave
      // button appears.
      if (viewModel.actingPetCanLeave.value == true) {
        setNegativeButton("Leave Ranking") { leavePack() }
      }
      setPositiveButton(if (viewModel.actingPetDidManuallyJoin) "I'll stay!" else "Ok got it!")
      show()
    }
  }

  private fun leavePack() {
    // Only a success result closes the activity; loading and failure results are ignored here.
    viewModel.leavePack().observe(viewLifecycleOwner, Observer { result ->
      when (result) {
        is Result.Success<*> -> activity?.finish()
        else -> {}
      }
    })
  }

  /**
   * The loader bar and its animation start before the request is made, and setLoading follows
   * whether each result is Result.Loading.
   */
  private fun joinPack() {
    joinLoader.visibility = View.VISIBLE
    joinLoaderAnimView.playAnimation()
    viewModel.joinPack().observe(viewLifecycleOwner, Observer { result ->
      setLoading(result is Result.Loading)
      when (result) {
        is Result.Success -> launch {
          // On success it waits half a second, then sets RESULT_OK so the calling activity can
          // tell a join happened, and finishes.
          delay(500)
          activity?.setResult(Activity.RESULT_OK)
          activity?.finish()
        }
        else -> {}
      }
    })
  }

  /**
   * Picks at most one notice, checking the cases in order: no subscription, then a member whose
   * rank is still pending, then a non-member with a cannot-join reason.
   */
  private fun updateNotice() {
    val notice = when {
      // Comparing with false means an unknown subscription value shows no upgrade notice.
      viewModel.hasSubscription.value == false -> SpannableStringBuilder().also { ssb ->
        ssb.color(FiApplication.instance.getColor(R.color.light_blue)) {
          bold { append("Upgrade to a GPS plan\n") }
        }
        ssb.append("to access more in depth rankings")
      }
      viewModel.actingPetIsMember.value == true && viewModel.packRank.value?.isPending == true -> SpannableStringBuilder().also { ssb ->
        ssb.color(FiApplication.instance.getColor(R.color.light_blue)) {
          bold { append("You've been added!\n") }
        }
        ssb.append("Your rank will appear here shortly, so check back soon.")
      }
      viewModel.actingPetIsMember.value == false && viewModel.actingPetCannotJoinReason.value != null -> SpannableStringBuilder().also { ssb ->
        ssb.append(viewModel.actingPetCannotJoinReason.value)
      }
      else -> null
    }?.let { SpannedString(it) }
    noticeTextView.text = notice
    noticeTextView.visibility = if (notice == null) View.GONE else View.VISIBLE
    // The rank views are refreshed after the notice view's visibility is set, because
    // updateRankViews hides the age rank whenever the notice is visible.
    updateRankViews()
  }

  private fun updateRankViews() {
    // Nothing is drawn until both the pack rank and the subscription state have loaded; either
    // value being null leaves the views unchanged.
    val pack = viewModel.packRank.value ?: return
    val hasSubscription = viewModel.hasSubscription.value ?: return
    // A pending rank has no weekly change, so the change row is hidden rather than showing a stale
    // amount.
    if (pack.isPending) {
      allRankChangeLayout.visibility = View.GONE
    } else {
      allRankChangeView.setAmount(pack.change)
      allRankChangeLayout.visibility = View.VISIBLE
    }
    // Subscribers below rank 1000 see the exact position, for example "42"; a rank of 1500, or any
    // rank for a user without a subscription, shows the percentile instead.
    if (hasSubscription == true && pack.number < 1000) {
      allRankView.setValue(pack.number)
    } else {
      allRankView.setPercentile(pack.percentile)
    }
    // The age rank gives way both to a missing subscription and to any visible notice, so the
    // notice takes that column's place in the card.
    if (hasSubscription == false || noticeTextView.visibility == View.VISIBLE) {
      ageRankLayout.visibility = View.GONE
    } else {
      // Each pass through this branch calls getAgeRank again and registers an observer on the
      // LiveData it returns.
      viewModel.getAgeRank().observe(viewLifecycleOwner, Observer { result ->
        when (result) {
          is Result.Success -> result.data?.also { (ageFilter, rank) ->
            val abbr = when (ageFilter) {
              PackAgeFilter.PUPPY -> ": Puppies"
              PackAgeFilter.ADULT -> ": Adults"
              PackAgeFilter.SENIOR -> ": Seniors"
              else -> ""
            }
            // The label is "Rank: Puppies", "Rank: Adults" or "Rank: Seniors", or plain "Rank" for
            // any other filter.
            ageRankLabelView.text = "Rank$abbr"
            // The same 1000 cutoff as the overall rank applies, but no subscription check is
            // needed, because this branch runs only for subscribers.
            if (rank.number < 1000) {
              ageRankView.setValue(rank.number)
            } else {
              ageRankView.setPercentile(rank.percentile)
            }
            ageRankChangeView.setAmount(rank.change)
            ageRankLayout.visibility = View.VISIBLE
            // The tab layout's styling is replaced with one built from the returned age filter and
            // then refreshed so the tabs redraw with it.
            tabLayout.applyTabStyle = RankTabStyler(ageFilter, this)
            tabLayout.refresh()
          }
          is Result.Failure -> ageRankLayout.visibility = View.GONE
          else -> {}
        }
      })
    }
  }
}
