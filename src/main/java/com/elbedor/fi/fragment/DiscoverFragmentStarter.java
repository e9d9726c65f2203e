package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Starter for DiscoverFragment, which takes no values. fill and save are empty and change neither
 * the fragment nor the bundle.
 */
public final class DiscoverFragmentStarter {


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(DiscoverFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(DiscoverFragment fragment, Bundle bundle) {
    }



    /**
     * Create new instance of "com.elbedor.fi.fragment.DiscoverFragment".
     * @return new instance of {@link DiscoverFragment}
     */
    public static DiscoverFragment newInstance(
    ) {
        // No arguments bundle is attached, so getArguments() returns null on the new fragment.
        DiscoverFragment mFragment = new DiscoverFragment();

        return mFragment;
    }

}
