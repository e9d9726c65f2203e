package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries the household id for HouseholdFragment. save writes it into the state bundle, but fill
 * is empty and never reads it back.
 */
public final class HouseholdFragmentStarter {

    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.fragment.householdIdStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(HouseholdFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(HouseholdFragment fragment, Bundle bundle) {
        bundle.putString(HOUSEHOLD_ID_KEY, fragment.getHouseholdId());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.householdIdStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfHouseholdIdFrom(HouseholdFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(HOUSEHOLD_ID_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.householdIdStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfHouseholdIdFrom(HouseholdFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key yields null.
        return fragment.getArguments().getString(HOUSEHOLD_ID_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.HouseholdFragment" and inject values into fragment arguments.
     * @return new instance of {@link HouseholdFragment}
     */
    public static HouseholdFragment newInstance(
        final String householdId
    ) {
        HouseholdFragment mFragment = new HouseholdFragment();
        Bundle bundle = new Bundle();
        // A null householdId is still a present key, so isFilledValueOfHouseholdIdFrom returns
        // true for it.
        bundle.putString(HOUSEHOLD_ID_KEY, householdId);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
