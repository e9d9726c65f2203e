package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type WifiNetworksFragment.
 */
public final class WifiNetworksFragmentStarter {
    /**
     * Nothing to save; the fragment has no arguments.
     */
    public static void save(WifiNetworksFragment fragment, Bundle bundle) { 
    }
    /**
     * Create a new instance of the fragment without arguments.
     * @return a new instance of the fragment.
     */
    public static WifiNetworksFragment newInstance() {
        // No arguments are set, so getArguments on this fragment returns null, and readers must
        // allow for that.
        return new WifiNetworksFragment();
    }
    /**
     * No fields are populated.
     */
    public static void fill(WifiNetworksFragment fragment, Bundle savedInstanceState) {
    }
}
