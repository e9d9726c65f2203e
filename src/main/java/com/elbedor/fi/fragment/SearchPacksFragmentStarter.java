package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.SearchPacksFragment}
 *
 * Use {@link #newInstance()} to create a new instance
 * of this fragment.
 */
public final class SearchPacksFragmentStarter {

    /**
     * Field saver
     */
    public static void save(final SearchPacksFragment fragment, final Bundle savedState) {
        // empty
    }

    /**
     * Creates a new instance of the {@link SearchPacksFragment}.
     *
     * @return A new instance of the {@link SearchPacksFragment}
     */
    public static SearchPacksFragment newInstance() {
        // No arguments bundle is attached, so getArguments stays null, and save and fill have
        // nothing to carry.
        return new SearchPacksFragment();
    }

    /**
     * Field filler
     */
    public static void fill(final SearchPacksFragment f, final Bundle state) {
        // empty
    }
}
