package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.BaseActivationFragment}
 *
 * Use {@link #newInstance(String, String, String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class BaseActivationFragmentStarter {

    private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";

    private static final String ACTIVATED_BASE_ID_KEY = "com.elbedor.fi.fragment.activatedBaseIdStarterKey";

    private static final String HOUSEHOLD_ID_KEY = "com.elbedor.fi.fragment.householdIdStarterKey";

    /**
     * Field filler
     */
    public static void fill(final BaseActivationFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final BaseActivationFragment fragment, final Bundle savedState) {
        savedState.putString(PET_NAME_KEY, fragment.getPetName());
        savedState.putString(ACTIVATED_BASE_ID_KEY, fragment.getActivatedBaseId());
        savedState.putString(HOUSEHOLD_ID_KEY, fragment.getHouseholdId());
    }

    /**
     * Return whether the given {@link BaseActivationFragment} instance has been
     * set with a value for {@code petName}
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return {@code true} if the {@code petName} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPetNameFrom(final BaseActivationFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(PET_NAME_KEY);
    }

    /**
     * Get {@code petName} from the {@link BaseActivationFragment} instance
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return The current value of {@code petName}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPetNameFrom(BaseActivationFragment)
     */
    public static String getValueOfPetNameFrom(final BaseActivationFragment fragment) {
        return fragment.getArguments().getString(PET_NAME_KEY);
    }

    /**
     * Return whether the given {@link BaseActivationFragment} instance has been
     * set with a value for {@code activatedBaseId}
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return {@code true} if the {@code activatedBaseId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfActivatedBaseIdFrom(final BaseActivationFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(ACTIVATED_BASE_ID_KEY);
    }

    /**
     * Get {@code activatedBaseId} from the {@link BaseActivationFragment} instance
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return The current value of {@code activatedBaseId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfActivatedBaseIdFrom(BaseActivationFragment)
     */
    public static String getValueOfActivatedBaseIdFrom(final BaseActivationFragment fragment) {
        return fragment.getArguments().getString(ACTIVATED_BASE_ID_KEY);
    }

    /**
     * Return whether the given {@link BaseActivationFragment} instance has been
     * set with a value for {@code householdId}
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return {@code true} if the {@code householdId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfHouseholdIdFrom(final BaseActivationFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(HOUSEHOLD_ID_KEY);
    }

    /**
     * Get {@code householdId} from the {@link BaseActivationFragment} instance
     *
     * @param fragment The {@link BaseActivationFragment} instance to query
     * @return The current value of {@code householdId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfHouseholdIdFrom(BaseActivationFragment)
     */
    public static String getValueOfHouseholdIdFrom(final BaseActivationFragment fragment) {
        return fragment.getArguments().getString(HOUSEHOLD_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link BaseActivationFragment} using the
     * provided parameters.
     *
     * @param petName String param to be passed to created {@link BaseActivationFragment}
     * @param activatedBaseId String param to be passed to created {@link BaseActivationFragment}
     * @param householdId String param to be passed to created {@link BaseActivationFragment}
     * @return A new instance of the {@link BaseActivationFragment}
     */
    public static BaseActivationFragment newInstance(final String petName, final String activatedBaseId, final String householdId) {
        BaseActivationFragment f = new BaseActivationFragment();
        Bundle args = new Bundle();
        args.putString(PET_NAME_KEY, petName);
        args.putString(ACTIVATED_BASE_ID_KEY, activatedBaseId);
        args.putString(HOUSEHOLD_ID_KEY, householdId);
        f.setArguments(args);
        return f;
    }
}
