package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Starter for InboxFragment, which takes no values. fill and save are empty, so calling them
 * changes nothing.
 */
public final class InboxFragmentStarter {


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(InboxFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(InboxFragment fragment, Bundle bundle) {
    }



    /**
     * Create new instance of "com.elbedor.fi.fragment.InboxFragment".
     * @return new instance of {@link InboxFragment}
     */
    public static InboxFragment newInstance(
    ) {
        // No arguments bundle is attached, so getArguments() returns null on the new fragment.
        InboxFragment mFragment = new InboxFragment();

        return mFragment;
    }

}
