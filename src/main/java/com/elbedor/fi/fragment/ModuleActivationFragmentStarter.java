/*
 * Packs a pet id, a pet name and an activated module id, all as strings, into a new
 * ModuleActivationFragment's arguments, and offers a presence check and a getter for each. save
 * copies those three values from the fragment into an outgoing Bundle under the same keys, while
 * fill leaves the fragment untouched. Some key strings match those of other starters, such as the
 * pet id key, which causes no clash because each fragment holds its own Bundle.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

public final class ModuleActivationFragmentStarter {
  private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";

  private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";

  private static final String ACTIVATED_MODULE_ID_KEY = "com.elbedor.fi.fragment.activatedModuleIdStarterKey";

  public static void fill(ModuleActivationFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(ModuleActivationFragment fragment, Bundle bundle) {
    bundle.putString(PET_ID_KEY, fragment.getPetId());
    bundle.putString(PET_NAME_KEY, fragment.getPetName());
    bundle.putString(ACTIVATED_MODULE_ID_KEY, fragment.getActivatedModuleId());
  }

  public static boolean isFilledValueOfPetIdFrom(ModuleActivationFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    // containsKey is true even when newInstance stored null, so a pet id reported as filled may
    // still read back as null.
    return arguments != null && arguments.containsKey(PET_ID_KEY);
  }

  public static String getValueOfPetIdFrom(ModuleActivationFragment fragment) {
    return fragment.getArguments().getString(PET_ID_KEY);
  }

  public static boolean isFilledValueOfPetNameFrom(ModuleActivationFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(PET_NAME_KEY);
  }

  public static String getValueOfPetNameFrom(ModuleActivationFragment fragment) {
    return fragment.getArguments().getString(PET_NAME_KEY);
  }

  public static boolean isFilledValueOfActivatedModuleIdFrom(ModuleActivationFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(ACTIVATED_MODULE_ID_KEY);
  }

  public static String getValueOfActivatedModuleIdFrom(ModuleActivationFragment fragment) {
    return fragment.getArguments().getString(ACTIVATED_MODULE_ID_KEY);
  }

  public static ModuleActivationFragment newInstance(String petId, String petName,
      String activatedModuleId) {
    final ModuleActivationFragment fragment = new ModuleActivationFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(PET_ID_KEY, petId);
    bundle.putString(PET_NAME_KEY, petName);
    // A null activatedModuleId is still stored under its key, so
    // isFilledValueOfActivatedModuleIdFrom reports true for it.
    bundle.putString(ACTIVATED_MODULE_ID_KEY, activatedModuleId);
    fragment.setArguments(bundle);
    return fragment;
  }
}
