package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.RestSummaryMode;

/**
 * Field injector for {@link com.elbedor.fi.fragment.RestSummaryDetailsFragment}
 *
 * Use {@link #newInstance(String, RestSummaryMode)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class RestSummaryDetailsFragmentStarter {

    /**
     * Bundle key for petId, shared by arguments and saved state. newInstance repeats the literal.
     */
    private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

    /**
     * Bundle key for mode. The value is stored as a Serializable, not as a string.
     */
    private static final String MODE_KEY = "com.elbedor.fi.fragment.modeStarterKey";

    /**
     * Field saver
     */
    public static void save(final RestSummaryDetailsFragment fragment, final Bundle savedState) {
        savedState.putString(PET_ID_KEY, fragment.getPetId());
        // Both fields are written, even when null. fill is empty, so neither is restored by this
        // class.
        savedState.putSerializable(MODE_KEY, fragment.getMode());
    }

    /**
     * Return whether the given {@link RestSummaryDetailsFragment} instance has been
     * set with a value for {@code petId}
     *
     * @param fragment The {@link RestSummaryDetailsFragment} instance to query
     * @return {@code true} if the {@code petId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPetIdFrom(final RestSummaryDetailsFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null id counts as set.
        return args != null && args.containsKey(PET_ID_KEY);
    }

    /**
     * Get {@code petId} from the {@link RestSummaryDetailsFragment} instance
     *
     * @param fragment The {@link RestSummaryDetailsFragment} instance to query
     * @return The current value of {@code petId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPetIdFrom(RestSummaryDetailsFragment)
     */
    public static String getValueOfPetIdFrom(final RestSummaryDetailsFragment fragment) {
        // Throws NullPointerException without arguments. Returns null if the key is absent.
        return fragment.getArguments().getString(PET_ID_KEY);
    }

    /**
     * Return whether the given {@link RestSummaryDetailsFragment} instance has been
     * set with a value for {@code mode}
     *
     * @param fragment The {@link RestSummaryDetailsFragment} instance to query
     * @return {@code true} if the {@code mode} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfModeFrom(final RestSummaryDetailsFragment fragment) {
        final Bundle args = fragment.getArguments();
        // No arguments bundle counts as unset. A key stored with a null mode counts as set.
        return args != null && args.containsKey(MODE_KEY);
    }

    /**
     * Get {@code mode} from the {@link RestSummaryDetailsFragment} instance
     *
     * @param fragment The {@link RestSummaryDetailsFragment} instance to query
     * @return The current value of {@code mode}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfModeFrom(RestSummaryDetailsFragment)
     */
    public static RestSummaryMode getValueOfModeFrom(final RestSummaryDetailsFragment fragment) {
        // Throws ClassCastException if a value of another type is stored under the key. Throws
        // NullPointerException without arguments.
        return (RestSummaryMode) fragment.getArguments().getSerializable(MODE_KEY);
    }

    /**
     * Creates a new instance of the {@link RestSummaryDetailsFragment} using the
     * provided parameters.
     *
     * @param petId String param to be passed to created {@link RestSummaryDetailsFragment}
     * @param mode RestSummaryMode param to be passed to created {@link RestSummaryDetailsFragment}
     * @return A new instance of the {@link RestSummaryDetailsFragment}
     */
    public static RestSummaryDetailsFragment newInstance(final String petId, final RestSummaryMode mode) {
        RestSummaryDetailsFragment f = new RestSummaryDetailsFragment();
        Bundle args = new Bundle();
        // Both literals must match PET_ID_KEY and MODE_KEY, or the lookups fail.
        args.putString("com.elbedor.fi.fragment.petIdStarterKey", petId);
        args.putSerializable("com.elbedor.fi.fragment.modeStarterKey", mode);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final RestSummaryDetailsFragment f, final Bundle state) {
        // empty
    }
}
