package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type WalkTrackingFragment.
 */
public final class WalkTrackingFragmentStarter {
    /**
     * Key shared by save and newInstance. Renaming it means arguments or state written under the
     * old name are no longer found.
     */
    private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(WalkTrackingFragment fragment, Bundle bundle) { 
        bundle.putString(PET_NAME_KEY, fragment.getPetName());
    }
    /**
     * Check if the "petName" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfPetNameFrom(WalkTrackingFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(PET_NAME_KEY));
    }
    /**
     * Get the value of the "petName" fragment argument.
     * @return the value of the "petName" fragment argument.
     */
    public static String getValueOfPetNameFrom(WalkTrackingFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfPetNameFrom first. A missing
        // key yields null.
        return arguments.getString(PET_NAME_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static WalkTrackingFragment newInstance(String petName) {
        WalkTrackingFragment fragment = new WalkTrackingFragment();
        Bundle bundle = new Bundle();
        // A null petName is still stored, so the "supplied" check returns true for it.
        bundle.putString(PET_NAME_KEY, petName);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(WalkTrackingFragment fragment, Bundle savedInstanceState) {
    }
}
