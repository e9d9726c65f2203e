/*
 * Creates a PacksFragment whose arguments hold a subject pet id and a header flag, with a presence
 * check and a getter for each. save writes the fragment's current id and flag into a state Bundle
 * under the same keys, and fill reads nothing back.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class PacksFragmentStarter {
  private static final String SUBJECT_PET_ID_KEY = "com.elbedor.fi.fragment.subjectPetIdStarterKey";

  private static final String WITH_HEADER_KEY = "com.elbedor.fi.fragment.withHeaderStarterKey";

  public static void fill(PacksFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(PacksFragment fragment, Bundle bundle) {
    bundle.putString(SUBJECT_PET_ID_KEY, fragment.getSubjectPetId());
    bundle.putBoolean(WITH_HEADER_KEY, fragment.getWithHeader());
  }

  public static boolean isFilledValueOfSubjectPetIdFrom(PacksFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(SUBJECT_PET_ID_KEY);
  }

  public static String getValueOfSubjectPetIdFrom(PacksFragment fragment) {
    // Throws NullPointerException if the fragment was made without arguments.
    return fragment.getArguments().getString(SUBJECT_PET_ID_KEY);
  }

  public static boolean isFilledValueOfWithHeaderFrom(PacksFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(WITH_HEADER_KEY);
  }

  public static boolean getValueOfWithHeaderFrom(PacksFragment fragment) {
    // getBoolean gives false for a missing key, so use isFilledValueOfWithHeaderFrom to tell a
    // stored false from no value.
    return fragment.getArguments().getBoolean(WITH_HEADER_KEY);
  }

  public static PacksFragment newInstance(String subjectPetId, boolean withHeader) {
    final PacksFragment fragment = new PacksFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(SUBJECT_PET_ID_KEY, subjectPetId);
    bundle.putBoolean(WITH_HEADER_KEY, withHeader);
    fragment.setArguments(bundle);
    return fragment;
  }
}
