package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.SafeZoneListFragment}
 *
 * Use {@link #newInstance()} to create a new instance
 * of this fragment.
 */
public final class SafeZoneListFragmentStarter {

    /**
     * Field saver
     */
    public static void save(final SafeZoneListFragment fragment, final Bundle savedState) {
        // empty
    }

    /**
     * Creates a new instance of the {@link SafeZoneListFragment}.
     *
     * @return A new instance of the {@link SafeZoneListFragment}
     */
    public static SafeZoneListFragment newInstance() {
        // No arguments bundle is attached, so getArguments on this fragment stays null, and save
        // and fill have nothing to carry.
        return new SafeZoneListFragment();
    }

    /**
     * Field filler
     */
    public static void fill(final SafeZoneListFragment f, final Bundle state) {
        // empty
    }
}
