/*
 * Shows a diagnostics screen for one pet's collar, built in code with Anko, and fills it from a
 * GraphQL diagnostics query once the view exists. onViewCreated loads the data, shows the latest
 * GPS fix on a lite-mode map, stores the health details for each time period and adds one row per
 * charging base. It then selects the one-day period. Tapping a period selector calls selectPeriod,
 * which recolours the selectors, the health indicator and the health bar. The GPS/LTE test button
 * checks for a matching Bluetooth-connected collar and shows a reminder before starting the test.
 * Results come back through displayGPSTestResult. clientUrls must be assigned before any help link
 * is built.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.FiModuleManager
import com.elbedor.fi.extensions.connectionRatioFor
import com.elbedor.fi.extensions.durationText
import com.elbedor.fi.extensions.formattedString
import com.elbedor.fi.extensions.dinNarrowLight
import com.elbedor.fi.extensions.dinNarrowRegular
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.isYesterday
import com.elbedor.fi.extensions.useSecondaryStyle
import com.elbedor.fi.graphql.GetAllDeviceDiagnosticsQuery
import com.elbedor.fi.graphql.GetGpsTestResultQuery
import com.elbedor.fi.graphql.fragment.DeviceDiagnosticDetails
import com.elbedor.fi.graphql.fragment.DiagnosticLocationDetails
import com.elbedor.fi.graphql.fragment.GpsTestResultDetails
import com.elbedor.fi.graphql.type.DeviceConnectionMode
import com.elbedor.fi.graphql.type.DeviceDiagnosticsPeriod
import com.elbedor.fi.graphql.type.DiagnosticStatus
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.DeviceConnectionStateModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.DiagnosticsHealthBarView
import com.elbedor.fi.view.DiagnosticsItemView
import com.elbedor.fi.view.FiDialog
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.elbedor.fi.view.PetSelectorItemView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.marcinmoskala.activitystarter.argExtra
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class DiagnosticsFragment : BaseFragment() {

    /**
     * Pet whose collar is diagnosed, supplied as a launch argument through argExtra. createView
     * and the queries dereference pet.device with !!, so the pet must have a device.
     */
    @Arg val pet: PetModel by argExtra()

    /**
     * Charging bases to list. When the list is empty, the base section is never built.
     */
    @Arg val bases : ArrayList<ChargingBaseModel> by argExtra()

    /**
     * The three formatters build the date and time line in showLatestGPSLocation. The year variant
     * is used only for dates outside the current year.
     */
    private val dateFormatter = SimpleDateFormat("MMM d", Locale.getDefault())
    private val dateYearFormatter = SimpleDateFormat("MMM d yyyy", Locale.getDefault())
    private val timeFormatter = SimpleDateFormat("h:mma", Locale.getDefault())

    /**
     * Help-centre links from the diagnostics query. It is assigned in onViewCreated before any
     * createLinkAction call reads it, and reading it earlier would throw.
     */
    private lateinit var clientUrls : GetAllDeviceDiagnosticsQuery.ClientUrls
    private lateinit var loadingView:LoadingView
    private lateinit var mapFragment : SupportMapFragment
    private lateinit var latestGPSReportSection:View
    private lateinit var latestGPSReportTextView: TextView
    private lateinit var gpsTestResultSection:View
    private lateinit var gpsTestResultView: DiagnosticsItemView
    private lateinit var lteTestResultView: DiagnosticsItemView
    private lateinit var gpsTestTextView: TextView
    private lateinit var gpsTestButton: Button
    private lateinit var gpsTestLoadingView: LoadingView
    private lateinit var healthIndicatorCircle:View
    private lateinit var healthIndicatorTextView:TextView
    private lateinit var overallHealthDiagnosticsItemView: DiagnosticsItemView
    private lateinit var healthBarView: DiagnosticsHealthBarView
    /**
     * Nullable because the container exists only when bases is non-empty. fillBaseDiagnosticsViews
     * uses null to skip its work.
     */
    private var baseDiagnosticsContainer: LinearLayout? = null
    
    /**
     * Details for each period, filled after loading. ONE_DAY is always present on success, while
     * the other periods may be missing.
     */
    private val diagnosticsData = HashMap<DeviceDiagnosticsPeriod, DeviceDiagnosticDetails>()
    /**
     * Maps each period to its selector label, so selectPeriod can restyle every selector and
     * loading can hide those with no data.
     */
    private val periodSelectorViews = HashMap<DeviceDiagnosticsPeriod, TextView>()

    /**
     * Marker for the last shown location. It is kept so the next showLatestGPSLocation call can
     * remove it and leave only one marker on the map.
     */
    internal var petLocationMarker: Marker? = null

    override fun createView(ankoContext: AnkoContext<Context>): LinearLayout = with(ankoContext) {
        verticalLayout {
            backgroundColor = context.getColor(R.color.light_gray)
            ankoView({ GenericToolbar(it, "System Diagnostics") }, theme = 0) {
                backgroundColor = context.getColor(R.color.light_gray)
            }
            ankoView({ PetSelectorItemView(it) }, theme = 0) {
                bindPet(pet)
            }.lparams(matchParent, wrapContent) {
                verticalMargin = dip(8)
            }
            relativeLayout {
                scrollView {
                    verticalLayout {
                        verticalLayout {
                            padding = dip(16)
                            backgroundColor = context.getColor(R.color.white)
                            relativeLayout {
                                textView("System Health") {
                                    dinNarrowLight(24f)
                                }.lparams {
                                    centerVertically()
                                }
                                // The background must be a GradientDrawable, because selectPeriod
                                // casts it to that type to tint the dot.
                                healthIndicatorCircle = view {
                                    background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                                }.lparams(dip(10), dip(10)) {
                                    centerVertically()
                                    // Places the dot to the left of the health text. This depends
                                    // on the text view below carrying R.id.healthIndicatorText.
                                    leftOf(R.id.healthIndicatorText)
                                    rightMargin = dip(8)
                                }
                                healthIndicatorTextView = textView {
                                    id = R.id.healthIndicatorText
                                    dinNarrowRegular(18f)
                                }.lparams {
                                    centerVertically()
                                    alignParentEnd()
                                }
                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = dip(14)
                                topMargin = dip(8)
                            }
                            relativeLayout {
                                textView("Connection Duration") {
                                    dinNarrowRegular(16f)
                                }.lparams {
                                    centerVertically()
                                }
                                linearLayout {
                                    // Registers each selector in periodSelectorViews as it is
                                    // added. The call order below sets the on-screen order: 1w,
                                    // 3d, 24h.
                                    fun addDurationSelection(period: DeviceDiagnosticsPeriod, text: String) {
                                        periodSelectorViews[period] = textView(text) {
                                            gravity = Gravity.CENTER
                                            verticalPadding = context.dip(10)
                                            dinNarrowRegular(16f)
                                            setOnClickListener {
                                                selectPeriod(period)
                                            }
                                        }.lparams(context.dip(44), wrapContent)
                                    }
                                    addDurationSelection(DeviceDiagnosticsPeriod.ONE_WEEK, "1w")
                                    addDurationSelection(DeviceDiagnosticsPeriod.THREE_DAYS, "3d")
                                    addDurationSelection(DeviceDiagnosticsPeriod.ONE_DAY, "24h")
                                }.lparams {
                                    centerVertically()
                                    alignParentEnd()
                                }
                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = dip(16)
                            }
                            // The health bar is built with the device's wifi flag, so a pet
                            // without a device fails here with an exception.
                            healthBarView = ankoView({ DiagnosticsHealthBarView(it, pet.device!!.isWifiEnabled) }, theme = 0) {
                            }.lparams(matchParent, wrapContent)
                            overallHealthDiagnosticsItemView = ankoView({ DiagnosticsItemView(it) }, theme = 0) {}
                        }.lparams(matchParent, wrapContent)
                        // The base section and its container are created only when there are
                        // bases. Otherwise baseDiagnosticsContainer stays null.
                        if (bases.isNotEmpty()) {
                            baseDiagnosticsContainer = verticalLayout {
                                padding = dip(16)
                                backgroundResource = R.drawable.border_top_white_bg
                                textView("Base Connectivity") {
                                    dinNarrowLight(24f)
                                }.lparams {
                                    bottomMargin = dip(14)
                                    topMargin = dip(8)
                                }
                            }.lparams(matchParent, wrapContent)
                        }
                        verticalLayout {
                            padding = dip(16)
                            backgroundResource = R.drawable.border_top_white_bg
                            textView("GPS & LTE Connectivity") {
                                dinNarrowLight(24f)
                            }.lparams(wrapContent, wrapContent) {
                                bottomMargin = dip(14)
                                topMargin = dip(8)
                            }
                            latestGPSReportSection = verticalLayout {
                                textView("Latest GPS Report") {
                                    dinNarrowRegular(14f, R.color.black50)
                                    isAllCaps = true
                                }
                                latestGPSReportTextView = textView {
                                    dinNarrowLight(18f)
                                    setLineSpacing(0f, 1.2f)
                                }.lparams(wrapContent, wrapContent) {
                                    topMargin = dip(8)
                                }
                                // The inner frame with R.id.mapContainer receives the map fragment
                                // in onViewCreated. gpsTestLoadingView sits on top of it during a
                                // test.
                                frameLayout {
                                    frameLayout {
                                        id = R.id.mapContainer
                                    }.lparams(matchParent, matchParent)
                                    gpsTestLoadingView = ankoView({ LoadingView(it) }, theme = 0) {
                                    }.lparams(matchParent, matchParent)
                                }.lparams(matchParent, dip(320)) {
                                    topMargin = dip(16)
                                }
                            }.lparams(matchParent, wrapContent)
                            // Hidden until displayGPSTestResult shows the GPS and LTE rows.
                            // startGPSTest hides it again.
                            gpsTestResultSection = verticalLayout {
                                visibility = View.GONE
                                gpsTestResultView = ankoView({ DiagnosticsItemView(it) }, theme = 0) {
                                    setTitleText("GPS Connection")
                                }.lparams(matchParent, wrapContent) {
                                    verticalMargin = dip(8)
                                }
                                lteTestResultView = ankoView({ DiagnosticsItemView(it) }, theme = 0) {
                                    setTitleText("LTE Connection")
                                }.lparams(matchParent, wrapContent) {
                                    verticalMargin = dip(8)
                                }
                            }.lparams(matchParent, wrapContent) {
                                verticalMargin = dip(16)
                            }
                            gpsTestTextView = textView("Tap below to test the collar's GPS & LTE connection.") {
                                setLineSpacing(0f, 1.2f)
                                dinNarrowLight(18f)
                            }.lparams {
                                verticalMargin = dip(16)
                            }
                            gpsTestButton = button("Test GPS & LTE") {
                                useSecondaryStyle(true)
                                setOnClickListener { attemptStartGPSTest() }
                            }
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent)
                // Added after the scroll view inside the same RelativeLayout, so it draws over the
                // content. It stays visible until loading succeeds.
                loadingView = ankoView({ LoadingView(it) }, theme = 0) {
                    backgroundColor = context.getColor(R.color.light_gray)
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lite mode with the hybrid map type shows a static satellite-with-labels snapshot rather
        // than an interactive map.
        mapFragment = SupportMapFragment.newInstance(GoogleMapOptions().liteMode(true).mapType(GoogleMap.MAP_TYPE_HYBRID))
        with(childFragmentManager.beginTransaction()) {
            replace(R.id.mapContainer, mapFragment)
            // commitNow runs the transaction synchronously, so the map fragment is attached before
            // the coroutine below can call getMapAsync on it.
            commitNow()
        }

        loadingView.show()

        launch {
            try {
                // Null data throws here, and any exception in this block ends in the catch below,
                // which shows the error message.
                val data = loadDiagnostics().data!!
                val clientUrls = data.clientUrls
                // Stored on the fragment before fillBaseDiagnosticsViews and selectPeriod run,
                // because both build link actions from these URLs.
                this@DiagnosticsFragment.clientUrls = clientUrls
                val device = data.device

                // configure latest GPS location section

                if (device != null) {
                    // The latest report comes from the one-day diagnostics. The section stays
                    // visible only when that report was a GPS fix; a missing or non-GPS report
                    // hides it.
                    val lastLocationReport = device.diagnostics1Day?.lastCellularReport?.fragments?.lastCellularReportDetails
                    when {
                        lastLocationReport == null -> latestGPSReportSection.visibility = View.GONE
                        lastLocationReport.fromGPS -> {
                            showLatestGPSLocation(
                                    lastLocationReport.date,
                                    lastLocationReport.location.fragments.diagnosticLocationDetails
                            )
                        }
                        else -> latestGPSReportSection.visibility = View.GONE
                    }

                    // configure duration diagnostics health views
                    device.diagnostics1Day?.fragments?.let { diagnosticsData[DeviceDiagnosticsPeriod.ONE_DAY] = it.deviceDiagnosticDetails } ?: throw Exception("No data to display")
                    // One-day data is required, and its absence throws into the catch. Three-day
                    // and seven-day data are optional. A missing period hides its selector, so
                    // selectPeriod cannot be called for a period that has no entry. If device is
                    // null nothing is stored, so the selectPeriod call below throws and ends in
                    // the catch.
                    device.diagnostics3Days?.fragments?.let { diagnosticsData[DeviceDiagnosticsPeriod.THREE_DAYS] = it.deviceDiagnosticDetails } ?: run { periodSelectorViews[DeviceDiagnosticsPeriod.THREE_DAYS]?.visibility = View.GONE }
                    device.diagnostics7Days?.fragments?.let { diagnosticsData[DeviceDiagnosticsPeriod.ONE_WEEK] = it.deviceDiagnosticDetails } ?: run { periodSelectorViews[DeviceDiagnosticsPeriod.ONE_WEEK]?.visibility = View.GONE }
                }

                // Runs after clientUrls is set, because the base rows may carry help links.
                fillBaseDiagnosticsViews()
                // One day is the default because it is the only period guaranteed to have data at
                // this point.
                selectPeriod(DeviceDiagnosticsPeriod.ONE_DAY)
                // Hidden only on success. On failure the overlay stays up, and OK on the message
                // navigates back.
                loadingView.hide()
            } catch (e: Exception) {
                // Logged under TAG, and the message then names the pet.
                FiLogger.e(TAG, "Error loading diagnostics", e)
                Utils.showMessage(activity, "We're unable to load system diagnostics information for ${pet.name}'s collar. Please try again later.", onOk = {
                    activity?.onBackPressed()
                })
            }
        }
    }

    /**
     * Appends one DiagnosticsItemView per base to the container. Calling it twice would add
     * duplicate rows.
     */
    private fun fillBaseDiagnosticsViews() {
        val container = baseDiagnosticsContainer ?: return

        bases.forEach { base ->
            DiagnosticsItemView(container.context).apply {
                // The row is marked good only for an online base. An online base with a
                // non-HEALTHY connectionQuality still shows as good but gets the "offline
                // recently" text.
                setGood(base.isOnline)
                setTitleText("\"${base.name}\" Base Connection")
                setDescriptionText(when {
                    !base.isOnline -> "This Base is offline."
                    base.connectionQuality == DiagnosticStatus.HEALTHY -> "This Base is online.\nBase connection is healthy."
                    else -> "This Base is currently online but has been offline recently."
                })
                // A link is added only when there is something to fix. Offline bases link to
                // troubleshooting, and online bases with non-HEALTHY quality link to connectivity
                // tips. Healthy online bases get no link.
                if (!base.isOnline) {
                    configureLink("Troubleshooting your Fi Charging Base >", createLinkAction(clientUrls.helpCenterBaseTroubleshooting))
                } else if (base.connectionQuality != DiagnosticStatus.HEALTHY) {
                    configureLink("How can I improve Base connectivity? >", createLinkAction(clientUrls.helpCenterBaseConnectivityImprovement))
                }
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    verticalMargin = dip(8)
                }
                container.addView(this)
            }
        }
    }

    /**
     * Requires diagnosticsData to hold the period; the !! throws otherwise. For example, WARNING
     * gives a dark-yellow dot, "Not great", and the explanatory row with its battery link. HEALTHY
     * gives green, "Great", and hides the row.
     */
    private fun selectPeriod(period: DeviceDiagnosticsPeriod) {
        val data = diagnosticsData[period]!!

        periodSelectorViews.forEach {
            // The selected period gets black text on a gray pill. The others get faded text on a
            // clear background.
            it.value.setTextColor(requireContext().getColor(if (it.key == period) R.color.black else R.color.black50))
            it.value.background = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(requireContext().getColor(if (it.key == period) R.color.gray else R.color.clear)))
                // Half the view's height as the corner radius rounds the ends into a pill. It
                // relies on the view already having a measured height.
                cornerRadius = it.value.height / 2f
            }
        }

        (healthIndicatorCircle.background as GradientDrawable).setColor(ColorStateList.valueOf(requireContext().getColor(when (data.overallSystemHealth) {
            DiagnosticStatus.HEALTHY -> R.color.green
            DiagnosticStatus.WARNING -> R.color.dark_yellow
            else -> R.color.red
        })))

        // Any status other than HEALTHY or WARNING is shown as "Poor" with a red dot.
        healthIndicatorTextView.text = when (data.overallSystemHealth) {
            DiagnosticStatus.HEALTHY -> "Great"
            DiagnosticStatus.WARNING -> "Not great"
            else -> "Poor"
        }

        if (data.overallSystemHealth == DiagnosticStatus.HEALTHY) {
            overallHealthDiagnosticsItemView.visibility = View.GONE
        } else {
            overallHealthDiagnosticsItemView.visibility = View.VISIBLE
            // When health is not HEALTHY, the data must contain a GPS connection ratio, because
            // the !! throws otherwise. Its duration text is put into the message.
            overallHealthDiagnosticsItemView.setDescriptionText("${pet.name}'s collar was on GPS/LTE for ${data.connectionRatioFor(DeviceConnectionMode.GPS)!!.durationText()}.\nThis is impacting its battery life.")
            overallHealthDiagnosticsItemView.configureLink("How can I fix this? >", createLinkAction(clientUrls.helpCenterBatteryImprovement))
        }

        // The health bar is updated from the same period details as the indicator above.
        healthBarView.applyDiagnosticDetails(data)
    }

    /**
     * The URI string is captured when the action is built, but it is parsed and opened in a
     * browser or handler only when the link is tapped.
     */
    private fun createLinkAction(uri: String): (() -> Unit) = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }

    /**
     * Called both after the initial load and after a successful GPS test, so it must work when run
     * repeatedly.
     */
    private fun showLatestGPSLocation(date: Date, location: DiagnosticLocationDetails) {
        latestGPSReportSection.visibility = View.VISIBLE
        // Today and yesterday get words. Other dates this year use "MMM d", and older ones add the
        // year. The time follows in "h:mma", for example "Yesterday, 3:05PM".
        val date_string = when {
            date.isToday() -> "Today"
            date.isYesterday() -> "Yesterday"
            date.isThisYear() -> dateFormatter.format(date)
            else -> dateYearFormatter.format(date)
        }
        val pos = location.fragments.locationPoint.position.fragments.positionCoordinates
        val gps = LatLng(pos.latitude, pos.longitude)
        // The second line falls back from place name to street address to formatted coordinates,
        // whichever is first non-null.
        latestGPSReportTextView.text = "$date_string, ${timeFormatter.format(date)}\n" + (location.place?.name ?: location.address ?: gps.formattedString())
        // Removes the previous marker right away, before the new one is added asynchronously.
        petLocationMarker?.remove()
        // The camera zooms to level 18 on the fix once the map is ready.
        mapFragment.getMapAsync { map ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, 18f))

            launch {
                // The new marker is stored so the next call can remove it.
                petLocationMarker = map.addMarker(MarkerOptions().position(gps))
            }
        }
    }

    /**
     * A test can start only when a Bluetooth-connected module's serial number equals the pet's
     * device moduleId. Without a match, or when the fragment has no activity, one of two messages
     * is shown instead, depending on whether the collar is on a base.
     */
    private fun attemptStartGPSTest() {
        launch {
            val matchingModule = FiApplication.instance.bleDeviceManager.connectedModules.firstOrNull {
                it.getInfo()?.serialNumber == pet.device!!.moduleId
            }

            var shownAlert = false

            if (matchingModule != null) {
                activity?.let {
                    FiDialog(it).apply {
                        setTitle("Reminder")
                        setMessage("GPS & LTE signals are better tested outside. Please stand outside with a clear line of view to the sky for this test.\n\nAlso make sure that the collar is not within range of a base or another owner's phone.")
                        // Only the dialog's positive button starts the test, and Cancel leaves the
                        // screen unchanged.
                        setPositiveButton("Start Test") {
                            startGPSTest(matchingModule)
                        }
                        setNegativeButton("Cancel")
                    }.show()
                    shownAlert = true
                }
            }

            if (!shownAlert) {
                // A BASE connection state explains why the phone has no link to the collar. Every
                // other state gets the generic out-of-range message.
                if (pet.device!!.connectionState.stateType == DeviceConnectionStateModel.StateType.BASE) {
                    Utils.showMessage(activity, "Your Fi Collar is currently connected to a Fi Base.\nPlease move farther away from the base (with your collar) so that you are outside of its bluetooth range and ensure that you are outside with a clear view of the sky before trying again.")
                } else {
                    Utils.showMessage(activity, "Your Fi Collar is not currently connected to your phone. Please try again after ensuring the collar is in range of your phone (and outside the range of any Fi Bases) so that the collar can connect to your phone.")
                }
            }
        }
    }

    /**
     * The query runs on the Default dispatcher and is keyed by the device's moduleId. The response
     * passes through throwIfHasErrors before it is returned to onViewCreated, whose catch handles
     * any exception raised here.
     */
    private suspend fun loadDiagnostics() = withContext(Dispatchers.Default) {
        Apollo.client
                .query(GetAllDeviceDiagnosticsQuery(pet.device!!.moduleId))
                .await()
                .throwIfHasErrors()
    }

    /**
     * Looks up the result of a test by moduleId and the moment the test started. It uses the same
     * dispatcher and error handling as loadDiagnostics.
     */
    internal suspend fun checkGPSTestResult(moduleId: String, gpsTestStart: Date): Response<GetGpsTestResultQuery.Data> = withContext(Dispatchers.Default) {
        Apollo.client
                .query(GetGpsTestResultQuery(moduleId, gpsTestStart))
                .await()
                .throwIfHasErrors()
    }

    /**
     * First restores the idle test controls: results shown, prompt hidden, button back and map
     * spinner off. A completed result sets the GPS row from fromGPS and the LTE row from
     * cellStrength, then returns. A null or any other result marks both rows as failed.
     */
    internal fun displayGPSTestResult(result: GpsTestResultDetails?) {
        gpsTestResultSection.visibility = View.VISIBLE
        gpsTestTextView.visibility = View.GONE
        gpsTestButton.visibility = View.VISIBLE
        gpsTestLoadingView.hide()

        if (result?.asGPSTestCompleteResult != null) {
            // Test completed
            val report = result.asGPSTestCompleteResult.report
            // Only a GPS-sourced report updates the map. A non-GPS report hides the location
            // section entirely.
            if (report.fromGPS) {
                showLatestGPSLocation(
                        report.date,
                        report.location.fragments.diagnosticLocationDetails
                )
                gpsTestResultView.setGood(true)
                gpsTestResultView.setDescriptionText("Your GPS signal is healthy and we can get an accurate location.")
                gpsTestResultView.configureLink(null)
            } else {
                latestGPSReportSection.visibility = View.GONE
                gpsTestResultView.setGood(false)
                gpsTestResultView.setDescriptionText("We could not get a proper GPS signal.")
                gpsTestResultView.configureLink("Tap here to see why this could be >", createLinkAction(clientUrls.helpCenterLteGpsConnectivityInfo))
            }
            // LTE is judged separately from GPS, so a test can show GPS failing while LTE passes,
            // or the reverse.
            if (report.cellStrength == DiagnosticStatus.HEALTHY) {
                lteTestResultView.setGood(true)
                lteTestResultView.setDescriptionText("Success! We could connect the collar to the LTE network.")
                lteTestResultView.configureLink(null)
            } else {
                lteTestResultView.setGood(false)
                lteTestResultView.setDescriptionText("We could not get a proper LTE-M signal.")
                lteTestResultView.configureLink("Tap here to see why this could be >", createLinkAction(clientUrls.helpCenterLteGpsConnectivityInfo))
            }
            // Returns early so the failure handling below applies only to results that are not
            // complete.
            return
        }

        // Unsuccessful connection.
        // Show a message if the collar's connection was taken over by something else.
        result?.asGPSTestConnectionStolenResult?.run {
            val connectionState = state.fragments.connectionStateDetails

            // Each known takeover, by base, wifi or another owner's phone, gets its own
            // explanation, and other states show no message. Both rows are marked failed below in
            // every case.
            when {
                connectionState.asConnectedToBase != null -> {
                    Utils.showMessage(activity, "We're unable to complete the test because the collar connected to a base. Please make sure the collar is not within range of a base.")
                }
                connectionState.asConnectedToWifi != null -> {
                    Utils.showMessage(activity, "We're unable to complete the test because the collar connected to wifi. Please make sure the collar is not within range of a wifi network.")
                }
                connectionState.asConnectedToUser != null -> {
                    Utils.showMessage(activity, "We're unable to complete the test because the collar connected to ${connectionState.asConnectedToUser.user.fragments.userDetails.firstName}. Please make sure the collar is not within range of another owner's phone.")
                }
            }
        }

        // Reached for a null result, a stolen connection, or any other result type.
        gpsTestResultView.setGood(false)
        gpsTestResultView.setDescriptionText("We could not get a proper GPS signal.")
        gpsTestResultView.configureLink("Tap here to see why this could be >", createLinkAction(clientUrls.helpCenterLteGpsConnectivityInfo))
        lteTestResultView.setGood(false)
        lteTestResultView.setDescriptionText("We could not get a proper LTE-M signal.")
        lteTestResultView.configureLink("Tap here to see why this could be >", createLinkAction(clientUrls.helpCenterLteGpsConnectivityInfo))
    }

    /**
     * Puts the screen into testing mode. INVISIBLE rather than GONE keeps the button's space, so
     * the layout does not jump while the spinner covers the map.
     */
    internal fun startGPSTest(module: FiModuleManager) {
        gpsTestResultSection.visibility = View.GONE
        gpsTestTextView.visibility = View.VISIBLE
        gpsTestTextView.text = "Testing...\nThis may take up to 10 minutes."
        gpsTestButton.visibility = View.INVISIBLE
        gpsTestLoadingView.show()

        // Captured before launching, so the start time reflects when the user confirmed the test.
        val startTime = Date()

        launch {
            // Hands the fragment, the module, 600000L and the start time to startGpsTest inside
            // the fragment's coroutine.
            startGpsTest(this@DiagnosticsFragment, module, 600000L, startTime)
        }
    }

    companion object {
        /**
         * Log tag used by FiLogger when loading fails.
         */
        val TAG = "DiagnosticsFragment"
    }
}
