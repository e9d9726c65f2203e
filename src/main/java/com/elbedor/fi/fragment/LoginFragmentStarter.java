/*
 * Creates a LoginFragment with an email in its arguments, and checks, reads and saves that email
 * under one key; fill does nothing.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class LoginFragmentStarter {
  private static final String EMAIL_KEY = "com.elbedor.fi.fragment.emailStarterKey";

  public static void fill(LoginFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(LoginFragment fragment, Bundle bundle) {
    bundle.putString(EMAIL_KEY, fragment.getEmail());
  }

  public static boolean isFilledValueOfEmailFrom(LoginFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(EMAIL_KEY);
  }

  public static String getValueOfEmailFrom(LoginFragment fragment) {
    // Returns null when the key is absent or the email was stored as null, and throws if the
    // fragment has no arguments at all.
    return fragment.getArguments().getString(EMAIL_KEY);
  }

  public static LoginFragment newInstance(String email) {
    final LoginFragment fragment = new LoginFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(EMAIL_KEY, email);
    fragment.setArguments(bundle);
    return fragment;
  }
}
