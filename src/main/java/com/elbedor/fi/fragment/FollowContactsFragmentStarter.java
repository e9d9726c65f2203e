package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries the continue button text for FollowContactsFragment. save writes it into the state
 * bundle, but fill is empty and never reads it back.
 */
public final class FollowContactsFragmentStarter {

    private static final String CONTINUE_BUTTON_TEXT_KEY = "com.elbedor.fi.fragment.continueButtonTextStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(FollowContactsFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(FollowContactsFragment fragment, Bundle bundle) {
        bundle.putString(CONTINUE_BUTTON_TEXT_KEY, fragment.getContinueButtonText());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.continueButtonTextStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfContinueButtonTextFrom(FollowContactsFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(CONTINUE_BUTTON_TEXT_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.continueButtonTextStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfContinueButtonTextFrom(FollowContactsFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key gives null.
        return fragment.getArguments().getString(CONTINUE_BUTTON_TEXT_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.FollowContactsFragment" and inject values into fragment arguments.
     * @return new instance of {@link FollowContactsFragment}
     */
    public static FollowContactsFragment newInstance(
        final String continueButtonText
    ) {
        FollowContactsFragment mFragment = new FollowContactsFragment();
        Bundle bundle = new Bundle();
        // A null continueButtonText is still a present key, so
        // isFilledValueOfContinueButtonTextFrom returns true for it.
        bundle.putString(CONTINUE_BUTTON_TEXT_KEY, continueButtonText);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
