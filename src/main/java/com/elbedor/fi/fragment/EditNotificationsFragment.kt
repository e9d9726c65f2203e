/*
 * Shows one pet's notification settings for one category, with one row per setting and a radio
 * group of Off, Push and, where allowed, Push + SMS. The category and petId arguments build the
 * view model factory. onViewCreated watches the settings list and adds a row to alertsView for
 * each setting, storing each radio group in alertInputsMap under its setting type. Any selection
 * sends the state of every row back through the view model. An SMS choice made without a phone
 * number is blocked and stored in lastInteractedSetting, then selected again once the view model
 * reports a phone number.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import com.apollographql.apollo.api.Input
import com.elbedor.fi.R
import com.elbedor.fi.extensions.dinNarrowDemi
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.graphql.fragment.PetNotificationSettingDetails
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory
import com.elbedor.fi.graphql.type.PetNotificationSettingInput
import com.elbedor.fi.graphql.type.PetNotificationSettingType
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.RadioButtonGroupView
import com.elbedor.fi.viewmodel.EditNotificationsViewModel
import com.elbedor.fi.viewmodel.EditNotificationsViewModelFactory
import com.elbedor.fi.viewmodel.Result
import com.marcinmoskala.activitystarter.argExtra
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class EditNotificationsFragment: BaseFragment() {

    @get:Arg
    val category: String? by argExtra()

    @get:Arg
    val petId: String? by argExtra()

    private val viewModelFactory by lazy {
        // A null category argument gives the factory a null category.
        val category = category?.let { PetNotificationSettingCategory.safeValueOf(it) }
        EditNotificationsViewModelFactory(category, petId)
    }
    private val viewModel by viewModels<EditNotificationsViewModel> { viewModelFactory }

    private val categoryTitle by lazy {
        // Stays "Alerts" when the category is null or is neither COLLAR_ALERTS nor SOCIAL.
        var categoryTitle = "Alerts"
        category?.let {
            when (PetNotificationSettingCategory.safeValueOf(it)) {
                PetNotificationSettingCategory.COLLAR_ALERTS -> {
                    categoryTitle = "Collar Alerts"
                }
                PetNotificationSettingCategory.SOCIAL -> {
                    categoryTitle = "Social Notifications"
                }
                else -> {}
            }
        }
        categoryTitle
    }
    /**
     * Keyed by setting type, so a later setting with the same type replaces the earlier group, and
     * updateNotificationSettings sends one input per key.
     */
    private val alertInputsMap = mutableMapOf<PetNotificationSettingType, RadioButtonGroupView>()

    /**
     * Setting type and option index from the last tap. It is recorded before the phone check, so
     * it also holds taps that were allowed.
     */
    private var lastInteractedSetting: Pair<PetNotificationSettingType, Int>? = null

    private lateinit var alertsView: ViewGroup
    private var contentView: ViewGroup? = null

    /**
     * Selects the stored option again without clearing lastInteractedSetting, unlike the
     * userHasPhoneNumber observer.
     */
    fun notifyUserHasPhoneNumber() {
        lastInteractedSetting?.let {
            val alertInputView = alertInputsMap[it.first]
            alertInputView?.select(it.second)
        }
    }

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout {
        return ankoContext.verticalLayout {
            ankoView({ GenericToolbar(it, categoryTitle) }, theme = 0) {}
            scrollView {
                contentView = verticalLayout {
                    // alertsView is lateinit and set here, so createView must run before
                    // createAndAddSettingView adds rows to it.
                    alertsView = verticalLayout {}.lparams(width = matchParent, height = wrapContent)
                    imageView {
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(R.drawable.footer_scribble)
                    }.lparams(width = matchParent, height = wrapContent) {
                        topMargin = dip(16)
                    }
                }
            }.lparams(width = matchParent, height = matchParent)
        } as LinearLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getNotificationSettings().observe(viewLifecycleOwner) { pair ->
            if (pair is Result.Success) {
                pair.data.forEachIndexed { index, petNotificationSettingDetails ->
                    val settingView = createAndAddSettingView(petNotificationSettingDetails)
                    // Every row after the first gets a top border. With three settings, rows 1 and
                    // 2 are bordered.
                    if (index > 0) {
                        settingView.setBackgroundResource(R.drawable.border_top_white_bg)
                    }
                }
            }
        }

        // distinctUntilChanged keeps a repeated value from selecting the option again.
        viewModel.userHasPhoneNumber.distinctUntilChanged().observe(viewLifecycleOwner) { hasPhoneNumber ->
            lastInteractedSetting?.let { lastInteracted ->
                val smsEnabled = lastInteracted.second > 1
                if (hasPhoneNumber && smsEnabled) {
                    val alertInputView = alertInputsMap[lastInteracted.first]
                    alertInputView?.select(lastInteracted.second)
                    // Cleared so that later phone number changes do not select the option again.
                    lastInteractedSetting = null
                }
            }
        }
    }

    private fun createAndAddSettingView(setting: PetNotificationSettingDetails): LinearLayout {
        return AnkoContext.create(requireContext(), false)
            .verticalLayout {
                verticalPadding = dip(16)

                textView(setting.title) {
                    isAllCaps = true
                    horizontalPadding = dip(16)
                    dinNarrowDemi(16f)
                }.lparams {
                    bottomMargin = dip(16)
                }

                setting.description?.let {
                    textView(it) {
                        horizontalPadding = dip(16)
                        dinNarrowLight(16f)
                    }.lparams {
                        bottomMargin = dip(16)
                    }
                }

                val options = arrayListOf(
                    "Off",
                    "Push"
                )

                // The SMS option's index is the list size before it is added, which is 2. A null
                // check means every tap proceeds.
                val checkShouldProceed: ((Int) -> Boolean)? = if (setting.smsEligible) {
                    val index = options.size
                    options.add("Push + SMS");
                    { i ->
                        var result = true

                        lastInteractedSetting = setting.settingType to i
                        // Only an explicit false blocks the tap. A null (not yet loaded) phone
                        // state lets the SMS choice through. Returning false cancels the
                        // selection, and the dialog can start SetPhoneNumber.
                        if (index == i && viewModel.userHasPhoneNumber.value == false) {
                            result = false
                            Utils.showConfirmation(
                                activity,
                                "A valid phone number is required to enable this setting. Would you like to set your phone number?",
                                { performAction(SetPhoneNumber()) }
                            )
                        }

                        result
                    }
                } else null

                // Ignores the chosen index and sends the whole map, since the input is built from
                // every group's selectedOptionIndex.
                val updateAction: ((Int) -> Unit) = {
                    updateNotificationSettings()
                }

                val alertInputView = ankoView({
                    RadioButtonGroupView(
                        it,
                        options,
                        beforeSelect = checkShouldProceed,
                        onSelect = updateAction
                    )
                }, theme = 0) {
                    backgroundFillColor = context.getColor(R.color.light_gray)
                    backgroundStrokeColor = context.getColor(R.color.clear)
                    selectedItemBackgroundColor = context.getColor(R.color.fiYellow)
                    selectedItemTextColor = context.getColor(R.color.black)
                    itemTextColor = context.getColor(R.color.black50)
                    // smsEnabled is checked first, so a setting with both flags true starts at
                    // index 2.
                    selectedOptionIndex = when {
                        setting.smsEnabled -> 2
                        setting.pushEnabled -> 1
                        else -> 0
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    horizontalMargin = dip(16)
                }
                // Registered so that updates and the stored selection can find this group by
                // setting type.
                alertInputsMap[setting.settingType] = alertInputView
            }.also {
                // The row is added to alertsView and also returned, so the caller can set its
                // background.
                alertsView.addView(it)
            }

    }

    private fun updateNotificationSettings() {
        viewModel.updateNotificationSettings(
            alertInputsMap.map {
                with (it) {
                    PetNotificationSettingInput(
                        settingType = key,
                        pushEnabled = Input.fromNullable((value.selectedOptionIndex ?: 0) > 0),
                        smsEnabled = Input.fromNullable((value.selectedOptionIndex ?: 0) > 1)
                    )
                }
            }
        )
    }

    /**
     * Marker action passed to performAction when the user agrees to set a phone number.
     */
    class SetPhoneNumber: FragmentAction

    companion object {
        val TAG = "EditNotificationsFragment"
    }
}
