package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.ChargingBaseListFragment}
 *
 * Use {@link #newInstance()} to create a new instance
 * of this fragment.
 */
public final class ChargingBaseListFragmentStarter {

    /**
     * Field filler
     */
    public static void fill(final ChargingBaseListFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final ChargingBaseListFragment fragment, final Bundle savedState) {
        // empty
    }

    /**
     * Creates a new instance of the {@link ChargingBaseListFragment}.
     *
     * @return A new instance of the {@link ChargingBaseListFragment}
     */
    public static ChargingBaseListFragment newInstance() {
        return new ChargingBaseListFragment();
    }
}
