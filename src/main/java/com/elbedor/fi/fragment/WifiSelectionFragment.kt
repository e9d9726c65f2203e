/*
 * Lists the Wi‑Fi networks that a wifi‑capable device sees over BLE and lets the user pick one. On
 * view creation it shows the loading view and starts a scan. The scan uses the given deviceId and
 * deviceType, or else tries the household's devices until one succeeds and records it. Results are
 * filtered, sorted by signal and de-duplicated into networkModels, which the adapter shows with an
 * optional "Other..." row. An open network is joined directly with an empty password; a secured
 * network or "Other..." is handed to the listener for credentials.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elbedor.fi.R
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.GattUtils
import com.elbedor.fi.ble.WifiConfigurationOperations
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.NetworkCredentials
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding
import unnamed.StructuredLogs

class WifiSelectionFragment : BaseFragment() {
    /**
     * Callbacks to the host for the two results of a selection.
     */
    interface Listener {
        fun onNetworkConnected(networkCredentials: NetworkCredentials)

        /**
         * Called for a secured network and for the "Other..." row; networkName is null for
         * "Other...", and deviceId may still be null if no scan has succeeded yet.
         */
        fun onPrivateNetworkSelected(
            networkName: String?,
            deviceId: String?,
            deviceType: DeviceType?
        )
    }
    /**
     * While null, the selection callbacks are skipped and nothing else happens.
     */
    var listener: Listener? = null

    companion object {
        val TAG = "WifiSelectionFragment"
    }

    /**
     * When null, startNetworkScan picks a device and writes its id and type back here, so later
     * rescans and connects reuse that device.
     */
    @Arg
    var deviceId: String? by argExtra()

    @Arg
    var deviceType: DeviceType? by argExtra()

    /**
     * Together with a null deviceId, this hides the "Other..." row; once a scan assigns deviceId,
     * the row appears.
     */
    @Arg
    val findAlternativeDevice: Boolean by argExtra()

    /**
     * isPrivate is true for every auth mode except WIFI_AUTH_OPEN; underlying keeps the raw scan
     * entry.
     */
    private data class NetworkModel(
        val name: String,
        val isPrivate: Boolean,
        val underlying: GattUtils.WifiAPInformation
    )

    /**
     * Replaced only through setNetworkModels so the adapter is always notified.
     */
    private var networkModels: List<NetworkModel> = emptyList()

    /**
     * Both views are assigned in createView, and startNetworkScan's finally block uses them, so a
     * scan must not start before createView has run.
     */
    private lateinit var loadingView: LoadingView
    private lateinit var refreshLayout: SwipeRefreshLayout

    // region View

    private val networkListAdapter = object : RecyclerView.Adapter<GenericItemViewHolder>() {
        // Add 1 for "Other..."
        // Unless it's searching for another device
        override fun getItemCount(): Int =
            networkModels.size + (if (findAlternativeDevice && deviceId == null) 0 else 1)

        // Every row gets the lock icon here; onBindViewHolder decides whether it is shown.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericItemViewHolder {
            return GenericItemViewHolder(
                GenericItemView(parent.context).apply {
                    rightImageView.imageResource = R.drawable.ic_lock
                }
            )
        }

        override fun onBindViewHolder(holder: GenericItemViewHolder, position: Int) {
            val itemView = holder.view

            // The position just past the networks is the extra "Other..." row, e.g. with 3
            // networks rows 0–2 are networks and row 3 is "Other..."; it is only reachable when
            // getItemCount added 1.
            if (position == networkModels.size) {
                itemView.titleTextView.apply {
                    text = "Other..."
                    textColor = context.getColor(R.color.black50)
                }
                // Holders are recycled between both row kinds, so visibility and color are set on
                // every bind.
                itemView.rightImageView.visibility = View.GONE
                itemView.setOnClickListener { selectNetwork(null) }
            } else {
                val networkModel = networkModels[position]

                itemView.titleTextView.apply {
                    text = networkModel.name
                    textColor = context.getColor(R.color.black)
                }
                itemView.rightImageView.visibility =
                    if (networkModel.isPrivate) View.VISIBLE else View.GONE
                itemView.setOnClickListener { selectNetwork(networkModel) }
            }
        }
    }

    /**
     * Builds a toolbar, a swipe-refresh list below it, and a loading view that covers the same
     * area below the toolbar.
     */
    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.run {
        relativeLayout {
            val toolbar = GenericToolbar(context, "Choose Network")
            toolbar.rightImageButton.apply {
                visibility = View.VISIBLE
                imageResource = R.drawable.ic_refresh
                setOnClickListener {
                    // A scan is still running while the layout is disabled or refreshing.
                    if (!refreshLayout.isEnabled || refreshLayout.isRefreshing) return@setOnClickListener
                    // Showing the spinner makes the guard above reject further taps until the
                    // scan's finally block clears it.
                    refreshLayout.isRefreshing = true
                    startNetworkScan()
                }
            }
            addView(toolbar)

            refreshLayout = ankoView({ SwipeRefreshLayout(it) }, theme = 0) {
                // Hidden and disabled until the first scan finishes, so a swipe cannot start a
                // second scan during the initial load.
                visibility = View.INVISIBLE
                isEnabled = false
                // The layout sets its own refreshing state on a swipe, so only the scan needs
                // starting here.
                setOnRefreshListener {
                    Segment.analytics.track("Wifi > Rescan")
                    startNetworkScan()
                }

                ankoView({ RecyclerView(it) }, theme = 0) {
                    adapter = networkListAdapter
                    layoutManager = LinearLayoutManager(context)
                    topPadding = dip(16)
                    addItemDecoration(
                        DividerItemDecoration(
                            context,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                }
            }.lparams {
                below(toolbar)
            }

            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
            }.lparams(matchParent, matchParent) {
                below(toolbar)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Segment.analytics.screen("Wifi")

        // The first scan shows the full loading view rather than the swipe spinner.
        loadingView.show()
        startNetworkScan()
    }

    // endregion View

    private fun startNetworkScan() {
        FiLogger.i(
            TAG,
            "Starting wifi configuration",
            StructuredLogs.StartingWifiConfiguration,
        )
        // The BLE work runs on Dispatchers.Default through withContext, while list and view
        // updates run after it returns, back in this coroutine's context.
        launch {
            try {
                val bleDeviceManager =
                    FiApplication.instance.bleDeviceManager

                // With no device chosen, candidate household devices are scanned in turn.
                if (deviceId == null) {
                    val connectedDeviceIds = bleDeviceManager.allConnectedDevices
                        .mapNotNull { deviceManager -> deviceManager.getInfo()?.serialNumber }

                    // Candidates are wifi-enabled pet devices as modules plus all bases. sortedBy
                    // is stable, so currently connected devices come first and keep their order,
                    // e.g. [M1, B1] with B1 connected becomes [B1, M1].
                    val householdDeviceIdsSorted = householdManager.ownedPets.mapNotNull { pet ->
                        pet.device?.takeIf {
                            it.isWifiEnabled
                        }
                    }.map {
                        it.moduleId to DeviceType.MODULE
                    }.plus(
                        householdManager.bases.map {
                            it.baseId to DeviceType.BASE
                        }
                    ).sortedBy {
                        if (connectedDeviceIds.contains(it.first)) 0 else 1
                    }

                    // The first device whose scan succeeds wins; a failing device is logged and
                    // the next one is tried.
                    for ((id, type) in householdDeviceIdsSorted) {
                        try {
                            val networks = withContext(Dispatchers.Default) {
                                WifiConfigurationOperations(
                                    deviceManager = bleDeviceManager,
                                    serialNumber = id,
                                    deviceType = type
                                ).wifiScan()
                            }

                            // Blank SSIDs are dropped and entries are sorted by descending rssi,
                            // so distinctBy keeps the strongest entry per name, e.g. "Home" at -40
                            // and -70 keeps -40.
                            setNetworkModels(
                                networks.filter { it.ssid.isNotBlank() }
                                    .sortedBy { -it.rssi }
                                    .map {
                                        NetworkModel(it.ssid, it.authMode != GattUtils.WifiAuthMode.WIFI_AUTH_OPEN, it)
                                    }
                                    .distinctBy { it.name }
                            )
                            // Recording the device makes later rescans take the else branch and
                            // gives selectNetwork the ids it needs.
                            deviceId = id
                            deviceType = type
                            break
                        } catch (e: Exception) {
                            FiLogger.e(
                                TAG,
                                "Unable to scan wifi using $id",
                                e
                            )
                        }
                    }

                    // Still null means every candidate failed or there were none; throwing routes
                    // this to the error handling below.
                    if (deviceId == null) {
                        throw Exception("Unable to scan for wifi enabled device")
                    }
                } else {
                    // Assumes deviceType is set whenever deviceId is, as the search branch above
                    // does.
                    val networks = withContext(Dispatchers.Default) {
                        WifiConfigurationOperations(
                            deviceManager = bleDeviceManager,
                            serialNumber = deviceId!!,
                            deviceType = deviceType!!
                        ).wifiScan()
                    }

                    setNetworkModels(
                        networks.filter { it.ssid.isNotBlank() }
                            .sortedBy { -it.rssi }
                            .map {
                                NetworkModel(it.ssid, it.authMode != GattUtils.WifiAuthMode.WIFI_AUTH_OPEN, it)
                            }
                            .distinctBy { it.name }
                    )
                }
            } catch (e: Exception) {
                FiLogger.e(
                    TAG,
                    "Error during network scan",
                    e
                )
                Utils.showMessage(
                    activity,
                    "Unable to scan for available networks. Please try again."
                )
                // Clears the list after a failure; the "Other..." row can still be shown.
                setNetworkModels(emptyList())
            } finally {
                // Runs after success or failure, revealing and enabling the list and stopping the
                // spinner, which also ends the initial hidden state.
                refreshLayout.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                    isRefreshing = false
                }
                loadingView.hide()
            }
        }
    }

    /**
     * The adapter reads networkModels directly, so it is notified after every replacement.
     */
    private fun setNetworkModels(value: List<NetworkModel>) {
        networkModels = value
        networkListAdapter.notifyDataSetChanged()
    }

    /**
     * An open network is joined here; a secured one or null ("Other...") is passed to the
     * listener.
     */
    private fun selectNetwork(networkModel: NetworkModel?) {
        if (networkModel != null && !networkModel.isPrivate) {
            // Stays visible for the whole connect attempt and is hidden in finally whatever the
            // result.
            loadingView.show()
            FiLogger.i(
                TAG,
                "Attempting to connect to public network: ${networkModel.name}",
                StructuredLogs.SelectedWifiNetwork(networkModel.name),
            )

            launch {
                // Public networks need no password
                val password = ""
                try {
                    // deviceId is non-null here because network rows exist only after a scan
                    // succeeded, and every successful scan path leaves deviceId set.
                    withContext(Dispatchers.Default) {
                        WifiConfigurationOperations(
                            deviceManager = FiApplication.instance.bleDeviceManager,
                            serialNumber = deviceId!!,
                            deviceType = deviceType!!
                        ).connectToWifi(
                            ssid = networkModel.name,
                            password = password
                        )
                    }

                    // Reported only after connectToWifi returns without throwing, with the empty
                    // password as the psk.
                    listener?.onNetworkConnected(
                        NetworkCredentials(
                            ssid = networkModel.name,
                            psk = password,
                            isHidden = false
                        )
                    )

                    Segment.analytics.track("Wifi > Success")
                } catch (e: Exception) {
                    // On failure the user sees a message and the listener is not called.
                    Utils.showMessage(
                        activity,
                        "Unable to connect to ${networkModel.name}. Please try again."
                    )
                } finally {
                    loadingView.hide()
                }
            }
        } else {
            // A null model comes only from the "Other..." row.
            if (networkModel == null) {
                FiLogger.i(
                    TAG,
                    "User selected to enter network credentials manually",
                    StructuredLogs.SelectedEnterManualWifiCredentials,
                )
            }

            listener?.onPrivateNetworkSelected(
                networkName = networkModel?.name,
                deviceId = deviceId,
                deviceType = deviceType
            )
        }
    }
}
