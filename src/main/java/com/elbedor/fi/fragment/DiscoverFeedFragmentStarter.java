package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Starter for DiscoverFeedFragment, which takes no values. fill and save are empty, so they leave
 * the fragment and the bundle as they were.
 */
public final class DiscoverFeedFragmentStarter {


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(DiscoverFeedFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(DiscoverFeedFragment fragment, Bundle bundle) {
    }



    /**
     * Create new instance of "com.elbedor.fi.fragment.DiscoverFeedFragment".
     * @return new instance of {@link DiscoverFeedFragment}
     */
    public static DiscoverFeedFragment newInstance(
    ) {
        // No arguments bundle is attached, so getArguments() returns null on the new fragment.
        DiscoverFeedFragment mFragment = new DiscoverFeedFragment();

        return mFragment;
    }

}
