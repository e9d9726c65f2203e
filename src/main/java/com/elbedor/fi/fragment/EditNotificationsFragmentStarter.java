package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Carries category and pet id strings for EditNotificationsFragment. save writes both into the
 * state bundle, and fill reads neither back.
 */
public final class EditNotificationsFragmentStarter {

    private static final String CATEGORY_KEY = "com.elbedor.fi.fragment.categoryStarterKey";
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";


    /**
     * Fill values from savedInstanceState to avoid unintentional default variable values
     *
     * @param fragment has values that should be restored
     * @param savedInstanceState has values that should be injected into {@code fragment}
     */
    public static void fill(EditNotificationsFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Saves fragment values to bundle. This keeps values even after fragment is destroyed.
     *
     * @param fragment with values that should be saved
     * @param bundle that values should be saved to
     */
    public static void save(EditNotificationsFragment fragment, Bundle bundle) {
        bundle.putString(CATEGORY_KEY, fragment.getCategory());
        bundle.putString(PET_ID_KEY, fragment.getPetId());
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.categoryStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfCategoryFrom(EditNotificationsFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(CATEGORY_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.categoryStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfCategoryFrom(EditNotificationsFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key gives null.
        return fragment.getArguments().getString(CATEGORY_KEY);
    }

    /**
     * Is there a value associated with key "com.elbedor.fi.fragment.petIdStarterKey" from
     * the fragment's arguments?
     *
     * @param fragment with arguments that should be queried
     * @return true if the value exists in arguments or false if not
     */
    public static boolean isFilledValueOfPetIdFrom(EditNotificationsFragment fragment) {
        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(PET_ID_KEY);
    }

    /**
     * get value associated with key "com.elbedor.fi.fragment.petIdStarterKey" from
     * the fragment's arguments
     *
     * @param fragment with arguments that should be queried
     * @return value associated with key
     */
    public static String getValueOfPetIdFrom(EditNotificationsFragment fragment) {
        // Throws NullPointerException if the fragment has no arguments. A missing key gives null.
        return fragment.getArguments().getString(PET_ID_KEY);
    }

    /**
     * Create new instance of "com.elbedor.fi.fragment.EditNotificationsFragment" and inject values into fragment arguments.
     * @return new instance of {@link EditNotificationsFragment}
     */
    public static EditNotificationsFragment newInstance(
        final String category,
        final String petId
    ) {
        EditNotificationsFragment mFragment = new EditNotificationsFragment();
        Bundle bundle = new Bundle();
        // Both strings are stored even when null. The isFilledValue checks then return true, and
        // the getters return null.
        bundle.putString(CATEGORY_KEY, category);
        bundle.putString(PET_ID_KEY, petId);
        mFragment.setArguments(bundle);

        return mFragment;
    }

}
