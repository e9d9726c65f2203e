// Stand-in for Anko's Material design builders (org.jetbrains.anko.design).
package org.jetbrains.anko.design

import android.view.ViewManager
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.tabLayout(init: TabLayout.() -> Unit = {}): TabLayout = ankoView({ TabLayout(it) }, 0, init)
