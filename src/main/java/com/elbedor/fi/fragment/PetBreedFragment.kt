/*
 * Shows a searchable list of pet breeds and reports the tapped breed to a listener. When the view
 * is created it fetches all breeds over GraphQL off the main thread. It maps them to BreedModel
 * using the purebred argument, then filters at once. Later text edits filter again after a 400 ms
 * pause, cancelling any pending filter job. Assigning the filtered list refreshes the adapter,
 * which shows one placeholder row when nothing matches, and a failed load offers a retry or goes
 * back.
 */
package com.elbedor.fi.fragment

import activitystarter.Arg
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.R
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.afterTextChanged
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.extensions.onEditorDone
import com.elbedor.fi.extensions.useDefaultStyle
import com.elbedor.fi.graphql.AllBreedsQuery
import com.elbedor.fi.model.BreedModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.view.GenericItemView
import com.elbedor.fi.view.GenericItemViewHolder
import com.elbedor.fi.view.GenericToolbar
import com.google.android.material.textfield.TextInputLayout
import com.marcinmoskala.activitystarter.argExtra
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

class PetBreedFragment : BaseFragment() {
    interface Listener {
        fun onSubmitPetBreed(breed: BreedModel)
    }

    /**
     * Set by the host; while it is null, taps on breeds do nothing.
     */
    var listener: Listener? = null

    /**
     * Read from the fragment arguments through argExtra and passed into every BreedModel built
     * from the query result.
     */
    @get:Arg
    val purebred: Boolean by argExtra()

    /**
     * Holds the pending filter so the next call can cancel it; only the newest search gets to
     * write the list.
     */
    private var breedFilterJob: Job? = null
    /**
     * Assigned only after a successful load; filterBreeds checks isInitialized because typing can
     * start before the data arrives.
     */
    private lateinit var allBreedModels: List<BreedModel>
    /**
     * The setter refreshes the whole list on every assignment, so the adapter always reads the
     * current list.
     */
    private var filteredBreedModels: List<BreedModel> = listOf()
        set(value) {
            field = value
            breedListAdapter.notifyDataSetChanged()
        }

    private lateinit var searchInput: EditText

    private val breedListAdapter = object : RecyclerView.Adapter<GenericItemViewHolder>() {
        // An empty result still reports one row, which holds the no-match message instead of a
        // breed.
        override fun getItemCount(): Int = if (filteredBreedModels.isEmpty()) 1 else filteredBreedModels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericItemViewHolder =
                GenericItemViewHolder(GenericItemView(parent.context))

        override fun onBindViewHolder(holder: GenericItemViewHolder, position: Int) {
            val view = holder.view
            // Uses the same emptiness test as getItemCount, so row 0 is the placeholder. Clearing
            // the click listener stops a recycled row from submitting an old breed.
            if (filteredBreedModels.isEmpty()) {
                view.titleTextView.text = "No breeds matching \"${searchInput.text}\""
                view.titleTextView.setTextColor(view.context.getColor(R.color.black50))
                view.setOnClickListener(null)
            } else {
                val model = filteredBreedModels[position]
                view.titleTextView.text = model.name
                view.titleTextView.setTextColor(view.context.getColor(R.color.black))
                // Captures this row's model, while listener is read at tap time.
                view.setOnClickListener {
                    listener?.onSubmitPetBreed(model)
                }
            }
        }
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = with(ankoContext) {
        verticalLayout {
            addView(GenericToolbar(context, "Breed"))

            linearLayout {
                background = context.getDrawable(R.drawable.border_bottom_white_bg)
                imageView {
                    setImageResource(R.drawable.ic_search)
                }.lparams {
                    width = context.dimen(R.dimen.icon_size)
                    height = matchParent
                }
                leftPadding = context.dip(16)

                val inputLayout = TextInputLayout(context).apply {
                    useDefaultStyle()
                    background = null
                    isHintEnabled = false
                }
                inputLayout.editText {
                    useDefaultStyle()
                    hint = "Search breeds"
                    inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS or
                            EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME
                    // Every edit starts a delayed filter rather than filtering on each keystroke.
                    afterTextChanged { filterBreeds() }
                    onEditorDone { hideKeyboard() }
                    // Kept for filterBreeds and the no-match text, so createView must run before
                    // either of them reads it.
                    searchInput = this
                }

                addView(inputLayout, LinearLayout.LayoutParams(matchParent, matchParent))
            }.lparams {
                width = matchParent
                height = context.dimen(R.dimen.input_height)
            }

            ankoView({ RecyclerView(it) }, theme = 0) {
                adapter = breedListAdapter
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            }.lparams {
                width = matchParent
                height = matchParent
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Segment.analytics.screen("Pet Breed")
        launchLoadAllBreeds()
    }

    fun launchLoadAllBreeds() {
        launch {
            // setLoading(false) sits after the try/catch, so it runs after both the success path
            // and the retry prompt.
            setLoading(true)
            try {
                // The non-null assertion throws when the response has no data, and the catch then
                // handles it like a network failure.
                allBreedModels = loadAllBreeds().data!!.allBreeds.map {
                    BreedModel.fromBreedDetails(it.fragments.breedDetails, purebred)
                }
                // Skips the debounce so the full list appears as soon as the data arrives.
                filterBreeds(immediate = true)
            } catch (e: Exception) {
                // Accepting starts a fresh load in a new coroutine; declining leaves the screen
                // through the activity.
                Utils.showConfirmation(activity,
                        "Unable to fetch dog breeds. Try again?",
                        { launchLoadAllBreeds() },
                        { activity?.onBackPressed() })
            }
            setLoading(false)
        }
    }


    private fun filterBreeds(immediate: Boolean = false) {
        // When "lab" is typed quickly, the jobs for "l" and "la" are cancelled during their delay,
        // and only the "lab" job filters.
        breedFilterJob?.cancel()

        breedFilterJob = launch {
            // Read when the job starts, which is before the delay. Lowercasing both sides makes
            // matching case-insensitive, so "Lab" matches "Labrador".
            val query = searchInput.text.toString().lowercase()
            // debounce while the user is typing
            if (!immediate) {
                delay(400)
            }
            if (!::allBreedModels.isInitialized) return@launch
            filteredBreedModels = when {
                // An empty query keeps the loaded order, while a non-empty one sorts the matches
                // by name.
                query.isEmpty() -> allBreedModels
                else -> allBreedModels
                        .filter { it.name.lowercase().contains(query) }
                        .sortedBy { it.name }
            }
        }
    }

    /**
     * Runs the query on Dispatchers.Default. Any exception from await or throwIfHasErrors
     * propagates to the catch in launchLoadAllBreeds.
     */
    private suspend fun loadAllBreeds(): Response<AllBreedsQuery.Data> =
            withContext(Dispatchers.Default) {
                Apollo.client
                        .query(AllBreedsQuery())
                        .await()
                        .throwIfHasErrors()
            }
}
