/*
 * Runs an address search screen with a toolbar, a text field and a list of forward-geocode
 * matches. Each edit starts a new coroutine and cancels the previous one. The coroutine reads the
 * lowercased text, waits 400 ms, and skips input of two characters or fewer. Otherwise it queries
 * the GraphQL forward geocode, biased toward the proximity argument, off the main thread. Results
 * replace searchResults, whose setter refreshes the list, and tapping a row passes that row's
 * address and coordinates to listener. createView must run before any search, because
 * searchAddress reads searchInput.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.showKeyboard
import com.elbedor.fi.extensions.toPositionInput
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.graphql.ForwardGeocodeQuery
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

class AddressSearchFragment : BaseFragment() {

    /**
     * Receives the tapped row's address text and its position converted to a LatLng.
     */
    interface Listener {
        fun onSelectAddress(address: String, location: LatLng)
    }

    /**
     * When null, tapping a row does nothing.
     */
    var listener: Listener? = null

    /**
     * Holds the latest search coroutine so the next call to searchAddress can cancel it before
     * starting its own.
     */
    private var searchAddressJob: Job? = null

    // Views
    private lateinit var searchInput: EditText

    // BaseFragment
    override val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    // Companion
    companion object {
        val TAG = "AddressSearchFragment"
    }

    // Args
    @Arg(optional = true) val initialAddress: String? by argExtra()
    /**
     * Required argument, converted with toPositionInput and sent with every geocode query.
     */
    @Arg val proximity: LatLng by argExtra()

    // Variables
    private var searchResults: List<ForwardGeocodeQuery.ForwardGeocode> = emptyList()
        /**
         * Every assignment, including an empty list, refreshes the whole adapter. The initial
         * emptyList value is set without this setter, so the adapter declared below is not touched
         * during construction.
         */
        private set(value) {
            field = value
            searchResultsAdapter.notifyDataSetChanged()
        }

    /**
     * Reads searchResults on every call, so the list always reflects the most recent assignment.
     */
    private val searchResultsAdapter = object : RecyclerView.Adapter<GenericItemViewHolder>() {
        override fun getItemCount(): Int = searchResults.size

        override fun onBindViewHolder(holder: GenericItemViewHolder, position: Int) {
            val view = holder.view
            val geocode = searchResults[position]

            view.titleTextView.text = geocode.address
            view.subtitleTextView.text = geocode.cityState

            // The click handler captures the geocode bound at this position and is replaced
            // whenever the holder is rebound.
            view.setOnClickListener {
                listener?.onSelectAddress(
                    geocode.address,
                    LatLng(geocode.position.latitude, geocode.position.longitude)
                )
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericItemViewHolder {
            val view = GenericItemView(parent.context).apply {
                // Rows are created with the subtitle shown because every result fills it with
                // cityState.
                subtitleTextView.visibility = View.VISIBLE
            }
            return GenericItemViewHolder(view)
        }
    }

    // Fragment
    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            ankoView({ GenericToolbar(it, "Address Search") }, 0) {
                // Do nothing
            }


            linearLayout {
                background = context.getDrawable(R.drawable.border_bottom_white_bg)

                imageView(R.drawable.ic_search) {

                }.lparams {
                    height = matchParent
                    width = dimen(R.dimen.icon_size)
                    leftPadding = dip(16)
                }

                ankoView({ TextInputLayout(it) }, 0) {
                    useDefaultStyle()
                    background = null
                    isHintEnabled = false
                    searchInput = editText {
                        useDefaultStyle()
                        // Text is set before the change listener below is attached, so this
                        // prefill does not start a search. onViewCreated runs that first search
                        // instead.
                        setText(initialAddress)
                        hint = "Enter an address"
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                        // Fires on every edit, so fast typing keeps restarting the delayed search.
                        afterTextChanged {
                            searchAddress()
                        }
                        onEditorDone {
                            hideKeyboard()
                        }
                    }
                }.lparams {
                    height = matchParent
                    width = matchParent
                }
            }.lparams {
                height = dimen(R.dimen.input_height)
                width = matchParent
            }

            ankoView({ RecyclerView(it) }, 0) {
                adapter = searchResultsAdapter
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            }.lparams(matchParent, matchParent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Searches the prefilled text at once, without the 400 ms wait.
        searchAddress(true)
        // Handler() binds to this thread's looper, and the keyboard opens 400 ms later.
        Handler().postDelayed({ searchInput.showKeyboard() }, 400)
    }

    private fun searchAddress(immediate: Boolean = false) {
        searchAddressJob?.cancel()
        searchAddressJob = launch {
            try {
                // The text is captured before the wait. If the user types "mai" and then "main"
                // within 400 ms, the "mai" job is cancelled during delay and only "main" is
                // queried.
                val partialAddress = searchInput.text.toString().lowercase(Locale.ROOT)
                if (!immediate) delay(400)

                // "ab" clears the list, while "abc" is sent to the query.
                if (partialAddress.length <= 2) {
                    searchResults = emptyList()
                    return@launch
                }

                // If the response has no data or no forwardGeocode, the previous results stay on
                // screen.
                loadSearchResults(partialAddress).data?.forwardGeocode?.let {
                    searchResults = it
                }

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure, including one raised by throwIfHasErrors, is logged and
                // leaves the list empty.
                FiLogger.e(TAG, "Address search error", e)
                searchResults = emptyList()
            }
        }
    }

    /**
     * The query and its error check run on Dispatchers.Default, and the result returns to the
     * caller's context. Any exception propagates to searchAddress.
     */
    private suspend fun loadSearchResults(partialAddress: String): Response<ForwardGeocodeQuery.Data> {
        return withContext(Dispatchers.Default) {
            throwIfHasErrors(
                Apollo.client
                    .query(ForwardGeocodeQuery(partialAddress, Input.fromNullable(proximity.toPositionInput())))
                    .await()
            )
        }
    }
}
