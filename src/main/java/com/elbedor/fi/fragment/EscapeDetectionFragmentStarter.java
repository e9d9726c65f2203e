package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries the pet name for EscapeDetectionFragment. save writes it into the state bundle, but fill
 * is empty and never reads it back.
 */
public final class EscapeDetectionFragmentStarter {

    private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(EscapeDetectionFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(EscapeDetectionFragment fragment, Bundle bundle) {
        bundle.putString(PET_NAME_KEY, fragment.getPetName());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petNameStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetNameFrom(EscapeDetectionFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(PET_NAME_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.petNameStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfPetNameFrom(EscapeDetectionFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key yields null.
        return fragment.getArguments().getString(PET_NAME_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.EscapeDetectionFragment" and inject values into fragment arguments.
     * @return new instance of {@link EscapeDetectionFragment}
     */
    public static EscapeDetectionFragment newInstance(
        final String petName
    ) {
        EscapeDetectionFragment mFragment = new EscapeDetectionFragment();
        Bundle bundle = new Bundle();
        // A null petName is still a present key, so isFilledValueOfPetNameFrom returns true for
        // it.
        bundle.putString(PET_NAME_KEY, petName);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
