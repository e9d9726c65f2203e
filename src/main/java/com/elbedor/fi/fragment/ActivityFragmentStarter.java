package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.ActivityFragment}
 *
 * Use {@link #newInstance(String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class ActivityFragmentStarter {

    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

    /**
     * Field filler
     */
    public static void fill(final ActivityFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final ActivityFragment fragment, final Bundle savedState) {
        savedState.putString(PET_ID_KEY, fragment.getPetId());
    }

    /**
     * Return whether the given {@link ActivityFragment} instance has been
     * set with a value for {@code petId}
     *
     * @param fragment The {@link ActivityFragment} instance to query
     * @return {@code true} if the {@code petId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPetIdFrom(final ActivityFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(PET_ID_KEY);
    }

    /**
     * Get {@code petId} from the {@link ActivityFragment} instance
     *
     * @param fragment The {@link ActivityFragment} instance to query
     * @return The current value of {@code petId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPetIdFrom(ActivityFragment)
     */
    public static String getValueOfPetIdFrom(final ActivityFragment fragment) {
        return fragment.getArguments().getString(PET_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link ActivityFragment} using the
     * provided parameters.
     *
     * @param petId String param to be passed to created {@link ActivityFragment}
     * @return A new instance of the {@link ActivityFragment}
     */
    public static ActivityFragment newInstance(final String petId) {
        ActivityFragment f = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString(PET_ID_KEY, petId);
        f.setArguments(args);
        return f;
    }
}
