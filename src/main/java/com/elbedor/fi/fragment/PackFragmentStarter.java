/*
 * Creates a PackFragment carrying a pack id string in its arguments, checks and reads that id, and
 * in save writes the fragment's current id to a state Bundle; fill does nothing.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class PackFragmentStarter {
  private static final String PACK_ID_KEY = "com.elbedor.fi.fragment.packIdStarterKey";

  public static void fill(PackFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(PackFragment fragment, Bundle bundle) {
    bundle.putString(PACK_ID_KEY, fragment.getPackId());
  }

  public static boolean isFilledValueOfPackIdFrom(PackFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    // Returns false for a fragment with no arguments, so callers can avoid the
    // NullPointerException that getValueOfPackIdFrom would raise.
    return arguments != null && arguments.containsKey(PACK_ID_KEY);
  }

  public static String getValueOfPackIdFrom(PackFragment fragment) {
    return fragment.getArguments().getString(PACK_ID_KEY);
  }

  public static PackFragment newInstance(String packId) {
    final PackFragment fragment = new PackFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(PACK_ID_KEY, packId);
    fragment.setArguments(bundle);
    return fragment;
  }
}
