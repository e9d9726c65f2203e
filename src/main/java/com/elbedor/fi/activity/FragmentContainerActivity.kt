/*
 * Hosts a stack of fragments in one container, with a loading overlay drawn over it. On first
 * creation the root fragment goes in under the tag "root". pushFragment hides the top fragment and
 * adds a new one on the back stack, and popFragment reverses this. After each back stack change or
 * root commit, setupUiProperties reads the top fragment again to set the window's soft input mode
 * and the toolbar's left button.
 */
package com.elbedor.fi.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toolbar
import androidx.fragment.app.Fragment
import com.elbedor.fi.R
import com.elbedor.fi.extensions.hideKeyboard
import com.elbedor.fi.fragment.BaseFragment
import com.elbedor.fi.view.GenericToolbar
import com.elbedor.fi.view.LoadingView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent

abstract class FragmentContainerActivity : BaseActivity() {

    private val rootFragmentTag = "root"
    open val canGoBackFromRootFragment = false

    /**
     * This is the fragment most recently added to the container, and the !! throws if the
     * container holds no fragment.
     */
    val topFragment: Fragment
        get() = supportFragmentManager.findFragmentById(R.id.container)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        frameLayout {
            frameLayout {
                id = R.id.container
            }.lparams(matchParent, matchParent)

            // It is declared after the container, so it fills the screen on top of the fragments.
            loadingView = ankoView({ LoadingView(it) }, theme = 0) {
            }.lparams(matchParent, matchParent)
        }

        // This fires on push and pop but not on replaceRootFragment, which adds no back stack
        // entry and relies on runOnCommit instead.
        supportFragmentManager.addOnBackStackChangedListener {
            currentFocus?.let {
                it.hideKeyboard()
            }
            setupUiProperties()
        }
        // Runs only on the first onCreate; a recreated activity keeps its restored fragments.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(0, R.anim.slide_out_left, R.anim.slide_in_right, 0)
                    .runOnCommit { setupUiProperties() }
                    .replace(R.id.container, rootFragment, rootFragmentTag)
                    .commit()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Restored fragments get no root commit, so their toolbar and input mode are set up here.
        if (savedInstanceState != null) setupUiProperties()
    }

    fun replaceRootFragment(fragment: Fragment) {
        currentFocus?.let {
            it.hideKeyboard()
        }
        supportFragmentManager
                .beginTransaction()
                .runOnCommit { setupUiProperties() }
                .replace(R.id.container, fragment, rootFragmentTag)
                .commit()
    }

    fun pushFragment(fragment: Fragment) {
        currentFocus?.let {
            it.hideKeyboard()
        }
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .hide(topFragment)
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    fun popFragment() {
        // It pops synchronously, so topFragment is already the revealed fragment on return. With
        // an empty back stack it pops nothing.
        supportFragmentManager.popBackStackImmediate()
    }

    // Applies the top fragment's soft input mode and configures the toolbar's back button
    private fun setupUiProperties() {
        val baseFragment = topFragment as? BaseFragment
        if (baseFragment != null) {
            window.setSoftInputMode(baseFragment.softInputMode)
        }

        val genericToolbar = topFragment.view?.findViewById<Toolbar>(R.id.toolbar) as? GenericToolbar
        if (genericToolbar?.usesDefaultHomeAsUpBehavior == true) {
            val leftImageButton = genericToolbar.leftImageButton

            // When canGoBackFromRootFragment is false, the root's button is hidden and does
            // nothing. Pushed fragments carry no tag, so they always get the back icon.
            if (topFragment.tag == rootFragmentTag && !canGoBackFromRootFragment) {
                leftImageButton.visibility = View.INVISIBLE
                leftImageButton.setOnClickListener(null)
            } else {
                leftImageButton.visibility = View.VISIBLE
                leftImageButton.imageResource = R.drawable.ic_back
                leftImageButton.setOnClickListener {
                    onBackPressed()
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The top fragment sees the event first, and the default handling runs only if it returns
        // false or is not a BaseFragment.
        return (topFragment as? BaseFragment)?.onTouchEvent(event) == true || super.onTouchEvent(event)
    }

    abstract val rootFragment: Fragment

    open fun handleFragmentAction(action: BaseFragment.FragmentAction) {}

    lateinit var loadingView: LoadingView
}
