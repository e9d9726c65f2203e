package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type SocialPostFragment.
 */
public final class SocialPostFragmentStarter {
    /**
     * Key shared by save and newInstance. Renaming it means arguments or state written under the
     * old name are no longer found.
     */
    private static final String LOCAL_PHOTO_PATH_KEY = "com.elbedor.fi.fragment.localPhotoPathStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(SocialPostFragment fragment, Bundle bundle) { 
        bundle.putString(LOCAL_PHOTO_PATH_KEY, fragment.getLocalPhotoPath());
    }
    /**
     * Check if the "localPhotoPath" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfLocalPhotoPathFrom(SocialPostFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(LOCAL_PHOTO_PATH_KEY));
    }
    /**
     * Get the value of the "localPhotoPath" fragment argument.
     * @return the value of the "localPhotoPath" fragment argument.
     */
    public static String getValueOfLocalPhotoPathFrom(SocialPostFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfLocalPhotoPathFrom first. A
        // missing key yields null.
        return arguments.getString(LOCAL_PHOTO_PATH_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static SocialPostFragment newInstance(String localPhotoPath) {
        SocialPostFragment fragment = new SocialPostFragment();
        Bundle bundle = new Bundle();
        // A null path is still stored, so the "supplied" check returns true for it.
        bundle.putString(LOCAL_PHOTO_PATH_KEY, localPhotoPath);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(SocialPostFragment fragment, Bundle savedInstanceState) {
    }
}
