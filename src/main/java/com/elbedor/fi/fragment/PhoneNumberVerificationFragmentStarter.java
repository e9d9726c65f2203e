package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Field injector for {@link com.elbedor.fi.fragment.PhoneNumberVerificationFragment}
 *
 * Use {@link #newInstance(String)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class PhoneNumberVerificationFragmentStarter {

    /**
     * Bundle key for phoneNumber, used for both the arguments and the saved state. newInstance
     * repeats this text as a literal, so the two must change together.
     */
    private static final String PHONE_NUMBER_KEY = "com.elbedor.fi.fragment.phoneNumberStarterKey";

    /**
     * Field saver
     */
    public static void save(final PhoneNumberVerificationFragment fragment, final Bundle savedState) {
        // Saves under the argument key, but fill in this class reads nothing back, so nothing here
        // restores this value from saved state.
        savedState.putString(PHONE_NUMBER_KEY, fragment.getPhoneNumber());
    }

    /**
     * Return whether the given {@link PhoneNumberVerificationFragment} instance has been
     * set with a value for {@code phoneNumber}
     *
     * @param fragment The {@link PhoneNumberVerificationFragment} instance to query
     * @return {@code true} if the {@code phoneNumber} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfPhoneNumberFrom(final PhoneNumberVerificationFragment fragment) {
        final Bundle args = fragment.getArguments();
        // A fragment with no arguments bundle counts as unset. A key stored with a null value
        // still counts as set.
        return args != null && args.containsKey(PHONE_NUMBER_KEY);
    }

    /**
     * Get {@code phoneNumber} from the {@link PhoneNumberVerificationFragment} instance
     *
     * @param fragment The {@link PhoneNumberVerificationFragment} instance to query
     * @return The current value of {@code phoneNumber}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfPhoneNumberFrom(PhoneNumberVerificationFragment)
     */
    public static String getValueOfPhoneNumberFrom(final PhoneNumberVerificationFragment fragment) {
        // Throws NullPointerException when no arguments were attached. Returns null when the key
        // is absent or was stored as null.
        return fragment.getArguments().getString(PHONE_NUMBER_KEY);
    }

    /**
     * Creates a new instance of the {@link PhoneNumberVerificationFragment} using the
     * provided parameters.
     *
     * @param phoneNumber String param to be passed to created {@link PhoneNumberVerificationFragment}
     * @return A new instance of the {@link PhoneNumberVerificationFragment}
     */
    public static PhoneNumberVerificationFragment newInstance(final String phoneNumber) {
        PhoneNumberVerificationFragment f = new PhoneNumberVerificationFragment();
        Bundle args = new Bundle();
        // This literal must stay equal to PHONE_NUMBER_KEY, or the isFilled and getValue methods
        // will not find the number.
        args.putString("com.elbedor.fi.fragment.phoneNumberStarterKey", phoneNumber);
        f.setArguments(args);
        return f;
    }

    /**
     * Field filler
     */
    public static void fill(final PhoneNumberVerificationFragment f, final Bundle state) {
        // empty
    }
}
