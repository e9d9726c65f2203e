package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries the module id for CurrentPlanFragment. fill is empty, so the module id that save writes
 * is never read back by this class.
 */
@SuppressWarnings("unused")
public final class CurrentPlanFragmentStarter {

    private static final String MODULE_ID_KEY = "com.elbedor.fi.fragment.moduleIdStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(CurrentPlanFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(CurrentPlanFragment fragment, Bundle bundle) {
        bundle.putString(MODULE_ID_KEY, fragment.getModuleId());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.moduleIdStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfModuleIdFrom(CurrentPlanFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(MODULE_ID_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.moduleIdStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfModuleIdFrom(CurrentPlanFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key yields null.
        return fragment.getArguments().getString(MODULE_ID_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.CurrentPlanFragment" and inject values into fragment arguments.
     * @return new instance of {@link CurrentPlanFragment}
     */
    public static CurrentPlanFragment newInstance(
        final String moduleId
    ) {
        CurrentPlanFragment mFragment = new CurrentPlanFragment();
        Bundle bundle = new Bundle();
        // A null moduleId is kept as a present key, so isFilledValueOfModuleIdFrom returns true
        // and getValueOfModuleIdFrom returns null.
        bundle.putString(MODULE_ID_KEY, moduleId);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
