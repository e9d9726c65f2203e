package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Field injector for {@link com.elbedor.fi.fragment.AddressSearchFragment}
 *
 * Use {@link #newInstance(String, LatLng)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class AddressSearchFragmentStarter {

    private static final String INITIAL_ADDRESS_KEY = "com.elbedor.fi.fragment.initialAddressStarterKey";

    private static final String PROXIMITY_KEY = "com.elbedor.fi.fragment.proximityStarterKey";

    /**
     * Field filler
     */
    public static void fill(final AddressSearchFragment f, final Bundle state) {
        // empty
    }

    /**
     * Field saver
     */
    public static void save(final AddressSearchFragment fragment, final Bundle savedState) {
        savedState.putString(INITIAL_ADDRESS_KEY, fragment.getInitialAddress());
        savedState.putParcelable(PROXIMITY_KEY, fragment.getProximity());
    }

    /**
     * Return whether the given {@link AddressSearchFragment} instance has been
     * set with a value for {@code initialAddress}
     *
     * @param fragment The {@link AddressSearchFragment} instance to query
     * @return {@code true} if the {@code initialAddress} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfInitialAddressFrom(final AddressSearchFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(INITIAL_ADDRESS_KEY);
    }

    /**
     * Get {@code initialAddress} from the {@link AddressSearchFragment} instance
     *
     * @param fragment The {@link AddressSearchFragment} instance to query
     * @return The current value of {@code initialAddress}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfInitialAddressFrom(AddressSearchFragment)
     */
    public static String getValueOfInitialAddressFrom(final AddressSearchFragment fragment) {
        return fragment.getArguments().getString(INITIAL_ADDRESS_KEY);
    }

    /**
     * Return whether the given {@link AddressSearchFragment} instance has been
     * set with a value for {@code proximity}
     *
     * @param fragment The {@link AddressSearchFragment} instance to query
     * @return {@code true} if the {@code proximity} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfProximityFrom(final AddressSearchFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(PROXIMITY_KEY);
    }

    /**
     * Get {@code proximity} from the {@link AddressSearchFragment} instance
     *
     * @param fragment The {@link AddressSearchFragment} instance to query
     * @return The current value of {@code proximity}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfProximityFrom(AddressSearchFragment)
     */
    public static LatLng getValueOfProximityFrom(final AddressSearchFragment fragment) {
        return fragment.getArguments().getParcelable(PROXIMITY_KEY);
    }

    /**
     * Creates a new instance of the {@link AddressSearchFragment} using the
     * provided parameters.
     *
     * @param initialAddress String param to be passed to created {@link AddressSearchFragment}
     * @param proximity LatLng param to be passed to created {@link AddressSearchFragment}
     * @return A new instance of the {@link AddressSearchFragment}
     */
    public static AddressSearchFragment newInstance(final String initialAddress, final LatLng proximity) {
        AddressSearchFragment f = new AddressSearchFragment();
        Bundle args = new Bundle();
        args.putString(INITIAL_ADDRESS_KEY, initialAddress);
        args.putParcelable(PROXIMITY_KEY, proximity);
        f.setArguments(args);
        return f;
    }
}
