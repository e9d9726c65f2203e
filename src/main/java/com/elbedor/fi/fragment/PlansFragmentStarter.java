package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PlansFragment}
 *
 * Use {@link #newInstance()} to create a new instance
 * of this fragment.
 */
public final class PlansFragmentStarter {

    /**
     * Field saver
     */
    public static void save(final PlansFragment fragment, final Bundle savedState) {
        // empty
    }

    /**
     * Creates a new instance of the {@link PlansFragment}.
     *
     * @return A new instance of the {@link PlansFragment}
     */
    public static PlansFragment newInstance() {
        // No arguments bundle is attached, so getArguments on this fragment stays null, and save
        // and fill have nothing to carry.
        return new PlansFragment();
    }

    /**
     * Field filler
     */
    public static void fill(final PlansFragment f, final Bundle state) {
        // empty
    }
}
