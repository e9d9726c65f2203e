package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.WalkModel;

/**
 * A class to start fragments of type ShareWalkFragment.
 */
public final class ShareWalkFragmentStarter {
    /**
     * Key shared by save and newInstance. Renaming it means arguments or state written under the
     * old name are no longer found.
     */
    private static final String WALK_KEY = "com.elbedor.fi.fragment.walkStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(ShareWalkFragment fragment, Bundle bundle) { 
        bundle.putSerializable(WALK_KEY, fragment.getWalk());
    }
    /**
     * Check if the "walk" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfWalkFrom(ShareWalkFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(WALK_KEY));
    }
    /**
     * Get the value of the "walk" fragment argument.
     * @return the value of the "walk" fragment argument.
     */
    public static WalkModel getValueOfWalkFrom(ShareWalkFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfWalkFrom first. The cast throws
        // if another type sits under this key.
        return (WalkModel)arguments.getSerializable(WALK_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static ShareWalkFragment newInstance(WalkModel walk) {
        ShareWalkFragment fragment = new ShareWalkFragment();
        Bundle bundle = new Bundle();
        // WalkModel must stay Serializable, since putSerializable takes nothing else.
        bundle.putSerializable(WALK_KEY, walk);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(ShareWalkFragment fragment, Bundle savedInstanceState) {
    }
}
