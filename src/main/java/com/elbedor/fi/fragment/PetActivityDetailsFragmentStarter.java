/*
 * Builds a PetActivityDetailsFragment with a pet id and an activity id in its arguments, and reads
 * each back with a presence check and a getter. save stores the fragment's current two ids into a
 * state Bundle, and fill leaves the fragment as it is.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class PetActivityDetailsFragmentStarter {
  private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

  private static final String ACTIVITY_ID_KEY = "com.elbedor.fi.fragment.activityIdStarterKey";

  public static void fill(PetActivityDetailsFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(PetActivityDetailsFragment fragment, Bundle bundle) {
    bundle.putString(PET_ID_KEY, fragment.getPetId());
    bundle.putString(ACTIVITY_ID_KEY, fragment.getActivityId());
  }

  public static boolean isFilledValueOfPetIdFrom(PetActivityDetailsFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(PET_ID_KEY);
  }

  public static String getValueOfPetIdFrom(PetActivityDetailsFragment fragment) {
    return fragment.getArguments().getString(PET_ID_KEY);
  }

  public static boolean isFilledValueOfActivityIdFrom(PetActivityDetailsFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(ACTIVITY_ID_KEY);
  }

  public static String getValueOfActivityIdFrom(PetActivityDetailsFragment fragment) {
    return fragment.getArguments().getString(ACTIVITY_ID_KEY);
  }

  public static PetActivityDetailsFragment newInstance(String petId, String activityId) {
    // The fragment is made with its no-argument constructor and gets its values only through
    // setArguments, which Android requires before the fragment is attached.
    final PetActivityDetailsFragment fragment = new PetActivityDetailsFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(PET_ID_KEY, petId);
    bundle.putString(ACTIVITY_ID_KEY, activityId);
    fragment.setArguments(bundle);
    return fragment;
  }
}
