/*
 * Shows a pack search screen whose search box and Breed/Region tabs write into the view model's
 * searchQuery and currentCategory, while the view model's items list is observed and handed to the
 * results adapter. shouldScrollToTop is set by searching or cancelling and cleared after the next
 * list submission, so only those updates jump back to the top. Scrolling near the end of the list
 * asks the view model for more packs, and starting a drag hides the keyboard.
 */
package com.elbedor.fi.fragment

import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedor.fi.activity.PackActivityStarter
import com.elbedor.fi.adapter.SearchPacksResultsAdapter
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.graphql.type.PackCategory
import com.elbedor.fi.view.GenericTabLayout
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.SearchInputView
import com.elbedor.fi.viewmodel.SearchPacksViewModel
import com.elbedor.fi.viewmodel.SearchPacksViewModelFactory
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@MakeActivityStarter
class SearchPacksFragment : BaseFragment() {
    private lateinit var searchView: SearchInputView
    private lateinit var tabLayout: GenericTabLayout
    /**
     * Set by search or cancel and read in the submitList commit callback, which always resets it
     * to false.
     */
    private var shouldScrollToTop = false
    private lateinit var recyclerView: RecyclerView
    /**
     * The `!!` means a current pet must be set when the view model is first used, or a
     * NullPointerException is thrown.
     */
    private val viewModelFactory by lazy {
        SearchPacksViewModelFactory(appState.currentPet.value!!.id)
    }
    private val viewModel by viewModels<SearchPacksViewModel> { viewModelFactory }
    /**
     * The adapter is built with the fragment, but requireContext and viewModel are only reached
     * when a callback fires.
     */
    private val resultsAdapter = SearchPacksResultsAdapter().apply {
        onPackSelected = {
            PackActivityStarter.start(requireContext(), it)
        }
        onJoinPack = { viewModel.joinPack(it) }
    }

    override fun createView(ankoContext: AnkoContext<Context>): View = ankoContext.verticalLayout {
        val toolbar = GenericToolbar(ankoContext.ctx, "SEARCH Fi RANKINGS").apply {
            titleTextView.isAllCaps = false
        }
        addView(toolbar)

        val search = SearchInputView(ankoContext.ctx).apply {
            input.hint = "Search Fi Rankings..."
            onSearch {
                shouldScrollToTop = true
                viewModel.searchQuery.value = it
            }
            onCancel {
                shouldScrollToTop = true
                // Cancelling turns into an empty query rather than leaving the last one in place.
                viewModel.searchQuery.value = ""
            }
        }
        addView(search)
        searchView = search

        tabLayout = GenericTabLayout(context).apply {
            // Tab indexes follow this label order: 0 is Breed, 1 is Region.
            setupWithLabels(listOf("Breed", "Region"))
            onTabSelected = {
                when (it) {
                    0 -> viewModel.currentCategory.value = PackCategory.BREED
                    1 -> viewModel.currentCategory.value = PackCategory.GEO
                    else -> throw IllegalArgumentException("Unsupported index")
                }
                searchView.input.setText("")
            }
        }
        addView(tabLayout)
        tabLayout.lparams(
            width = matchParent,
            height = wrapContent
        )

        recyclerView = ankoView({ RecyclerView(it) }, theme = 0) {
            adapter = resultsAdapter
            val manager = LinearLayoutManager(context)
            layoutManager = manager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private val fetchDistance = 50
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        searchView.hideKeyboard()
                    }
                }

                // Load more packs once the last visible item is close to the end of the list
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastPosition = manager.findLastVisibleItemPosition()
                    if (lastPosition == RecyclerView.NO_POSITION) return
                    // With 120 items and position 80 as the last visible one, diff is 40, which is
                    // under 50, so more packs are requested. This runs on every scroll event while
                    // inside that distance.
                    val diff = resultsAdapter.list.size - lastPosition
                    if (diff < fetchDistance) {
                        viewModel.browseMorePacks()
                    }
                }
            })
        }.lparams(width = matchParent, height = matchParent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.items.observe(viewLifecycleOwner) {
            // The commit callback runs after the new list has been applied, so scrolling to
            // position 0 targets the new results. Inside it, `it` is still the observed list.
            resultsAdapter.submitList(it) {
                if (shouldScrollToTop) {
                    if (it.isNotEmpty()) {
                        recyclerView.scrollToPosition(0)
                    }
                }
                shouldScrollToTop = false
            }
        }
    }

}
