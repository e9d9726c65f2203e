/*
 * Builds an InstagramImageSelectionFragment with a pet id, a token and a selection limit packed
 * into its arguments Bundle, and reads them back. newInstance is the entry point; the isFilled
 * methods test whether a key is present, the getValueOf methods read it, and save copies the
 * fragment's current values into a state Bundle under the same keys. fill does nothing, so no
 * saved state is read back here.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class InstagramImageSelectionFragmentStarter {
  private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

  private static final String TOKEN_KEY = "com.elbedor.fi.fragment.tokenStarterKey";

  private static final String SELECTION_LIMIT_KEY = "com.elbedor.fi.fragment.selectionLimitStarterKey";

  public static void fill(InstagramImageSelectionFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(InstagramImageSelectionFragment fragment, Bundle bundle) {
    bundle.putString(PET_ID_KEY, fragment.getPetId());
    bundle.putString(TOKEN_KEY, fragment.getToken());
    bundle.putInt(SELECTION_LIMIT_KEY, fragment.getSelectionLimit());
  }

  public static boolean isFilledValueOfPetIdFrom(InstagramImageSelectionFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    // Returns false rather than throwing when no arguments were ever set, such as for a fragment
    // not made by newInstance.
    return arguments != null && arguments.containsKey(PET_ID_KEY);
  }

  public static String getValueOfPetIdFrom(InstagramImageSelectionFragment fragment) {
    // Assumes arguments exist: a null from getArguments() throws NullPointerException here, so
    // call isFilledValueOfPetIdFrom first when unsure.
    return fragment.getArguments().getString(PET_ID_KEY);
  }

  public static boolean isFilledValueOfTokenFrom(InstagramImageSelectionFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(TOKEN_KEY);
  }

  public static String getValueOfTokenFrom(InstagramImageSelectionFragment fragment) {
    return fragment.getArguments().getString(TOKEN_KEY);
  }

  public static boolean isFilledValueOfSelectionLimitFrom(InstagramImageSelectionFragment fragment
      ) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(SELECTION_LIMIT_KEY);
  }

  public static int getValueOfSelectionLimitFrom(InstagramImageSelectionFragment fragment) {
    // getInt yields 0 when the key is absent, so check isFilledValueOfSelectionLimitFrom to tell a
    // stored limit of 0 from no limit at all.
    return fragment.getArguments().getInt(SELECTION_LIMIT_KEY);
  }

  public static InstagramImageSelectionFragment newInstance(String petId, String token,
      int selectionLimit) {
    final InstagramImageSelectionFragment fragment = new InstagramImageSelectionFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(PET_ID_KEY, petId);
    bundle.putString(TOKEN_KEY, token);
    bundle.putInt(SELECTION_LIMIT_KEY, selectionLimit);
    fragment.setArguments(bundle);
    return fragment;
  }
}
