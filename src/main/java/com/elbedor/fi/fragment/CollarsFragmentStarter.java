package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Starter for a fragment that takes no values. fill and save do nothing, so callers can treat this
 * starter like the ones that carry values.
 */
public final class CollarsFragmentStarter {


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(CollarsFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(CollarsFragment fragment, Bundle bundle) {
    }



    /**
     * Create new instance of "com.elbedor.fi.fragment.CollarsFragment".
     * @return new instance of {@link CollarsFragment}
     */
    public static CollarsFragment newInstance(
    ) {
        // No arguments bundle is attached here, so getArguments() returns null on a fragment built
        // this way.
        CollarsFragment mFragment = new CollarsFragment();

        return mFragment;
    }

}
