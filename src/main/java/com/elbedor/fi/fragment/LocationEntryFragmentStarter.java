/*
 * Wraps a LocationEntryFragment.Options object into a new LocationEntryFragment's arguments and
 * gives typed, null-aware access to it. save writes the fragment's current options to a state
 * Bundle; fill is empty, so nothing is restored from it here.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class LocationEntryFragmentStarter {
  private static final String OPTIONS_KEY = "com.elbedor.fi.fragment.optionsStarterKey";

  public static void fill(LocationEntryFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(LocationEntryFragment fragment, Bundle bundle) {
    bundle.putSerializable(OPTIONS_KEY, fragment.getOptions());
  }

  public static boolean isFilledValueOfOptionsFrom(LocationEntryFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(OPTIONS_KEY);
  }

  public static LocationEntryFragment.Options getValueOfOptionsFrom(LocationEntryFragment fragment
      ) {
    // The cast relies on the value under OPTIONS_KEY being an Options, and a null passed to
    // newInstance comes back as null.
    return (LocationEntryFragment.Options) fragment.getArguments().getSerializable(OPTIONS_KEY);
  }

  public static LocationEntryFragment newInstance(LocationEntryFragment.Options options) {
    final LocationEntryFragment fragment = new LocationEntryFragment();
    final Bundle bundle = new Bundle();
    bundle.putSerializable(OPTIONS_KEY, options);
    fragment.setArguments(bundle);
    return fragment;
  }
}
