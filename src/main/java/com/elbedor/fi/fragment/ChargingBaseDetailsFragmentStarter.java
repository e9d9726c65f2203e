package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.ChargingBaseDetailsFragment}
 *
 * Use {@link #newInstance(String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class ChargingBaseDetailsFragmentStarter {

    private static final String BASE_ID_KEY = "com.elbedor.fi.fragment.baseIdStarterKey";

    /**
     * Field filler
     */
    public static void fill(final ChargingBaseDetailsFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final ChargingBaseDetailsFragment fragment, final Bundle savedState) {
        savedState.putString(BASE_ID_KEY, fragment.getBaseId());
    }

    /**
     * Return whether the given {@link ChargingBaseDetailsFragment} instance has been
     * set with a value for {@code baseId}
     *
     * @param fragment The {@link ChargingBaseDetailsFragment} instance to query
     * @return {@code true} if the {@code baseId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfBaseIdFrom(final ChargingBaseDetailsFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(BASE_ID_KEY);
    }

    /**
     * Get {@code baseId} from the {@link ChargingBaseDetailsFragment} instance
     *
     * @param fragment The {@link ChargingBaseDetailsFragment} instance to query
     * @return The current value of {@code baseId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfBaseIdFrom(ChargingBaseDetailsFragment)
     */
    public static String getValueOfBaseIdFrom(final ChargingBaseDetailsFragment fragment) {
        return fragment.getArguments().getString(BASE_ID_KEY);
    }

    /**
     * Creates a new instance of the {@link ChargingBaseDetailsFragment} using the
     * provided parameters.
     *
     * @param baseId String param to be passed to created {@link ChargingBaseDetailsFragment}
     * @return A new instance of the {@link ChargingBaseDetailsFragment}
     */
    public static ChargingBaseDetailsFragment newInstance(final String baseId) {
        ChargingBaseDetailsFragment f = new ChargingBaseDetailsFragment();
        Bundle args = new Bundle();
        args.putString(BASE_ID_KEY, baseId);
        f.setArguments(args);
        return f;
    }
}
