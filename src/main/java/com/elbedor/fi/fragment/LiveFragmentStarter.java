/*
 * Creates a LiveFragment whose arguments carry a serialized PetModel and a back-button flag, and
 * carries that pet through saved instance state. save writes the pet and the flag into the
 * outgoing Bundle; fill, given the restored Bundle, puts the pet back through setPet.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class LiveFragmentStarter {
  private static final String PET_KEY = "com.elbedor.fi.fragment.petStarterKey";

  private static final String WITH_BACK_BUTTON_KEY = "com.elbedor.fi.fragment.withBackButtonStarterKey";

  public static void fill(LiveFragment fragment, Bundle savedInstanceState) {
    // On a first launch savedInstanceState is null, and a Bundle without the pet key leaves the
    // fragment's pet as it was.
    if (savedInstanceState != null && savedInstanceState.containsKey(PET_KEY)) {
      fragment.setPet((com.elbedor.fi.model.PetModel) savedInstanceState.getSerializable(PET_KEY));
    }
  }

  public static void save(LiveFragment fragment, Bundle bundle) {
    bundle.putSerializable(PET_KEY, fragment.getPet());
    bundle.putBoolean(WITH_BACK_BUTTON_KEY, fragment.getWithBackButton());
  }

  public static boolean isFilledValueOfPetFrom(LiveFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(PET_KEY);
  }

  public static com.elbedor.fi.model.PetModel getValueOfPetFrom(LiveFragment fragment) {
    return (com.elbedor.fi.model.PetModel) fragment.getArguments().getSerializable(PET_KEY);
  }

  public static boolean isFilledValueOfWithBackButtonFrom(LiveFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(WITH_BACK_BUTTON_KEY);
  }

  public static boolean getValueOfWithBackButtonFrom(LiveFragment fragment) {
    // getBoolean returns false when the key is absent, so false and missing read the same.
    return fragment.getArguments().getBoolean(WITH_BACK_BUTTON_KEY);
  }

  public static LiveFragment newInstance(com.elbedor.fi.model.PetModel pet,
      boolean withBackButton) {
    final LiveFragment fragment = new LiveFragment();
    final Bundle bundle = new Bundle();
    // putSerializable needs PetModel to be Serializable, and getValueOfPetFrom casts the stored
    // object back to PetModel.
    bundle.putSerializable(PET_KEY, pet);
    bundle.putBoolean(WITH_BACK_BUTTON_KEY, withBackButton);
    fragment.setArguments(bundle);
    return fragment;
  }
}
