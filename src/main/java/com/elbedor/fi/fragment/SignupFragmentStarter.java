package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type SignupFragment.
 */
public final class SignupFragmentStarter {
    /**
     * Key shared by save and newInstance. Renaming it means arguments or state written under the
     * old name are no longer found.
     */
    private static final String EMAIL_KEY = "com.elbedor.fi.fragment.emailStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(SignupFragment fragment, Bundle bundle) { 
        bundle.putString(EMAIL_KEY, fragment.getEmail());
    }
    /**
     * Check if the "email" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfEmailFrom(SignupFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(EMAIL_KEY));
    }
    /**
     * Get the value of the "email" fragment argument.
     * @return the value of the "email" fragment argument.
     */
    public static String getValueOfEmailFrom(SignupFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfEmailFrom first. A missing key
        // yields null.
        return arguments.getString(EMAIL_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static SignupFragment newInstance(String email) {
        SignupFragment fragment = new SignupFragment();
        Bundle bundle = new Bundle();
        // A null email is still stored, so the "supplied" check returns true for it.
        bundle.putString(EMAIL_KEY, email);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(SignupFragment fragment, Bundle savedInstanceState) {
    }
}
