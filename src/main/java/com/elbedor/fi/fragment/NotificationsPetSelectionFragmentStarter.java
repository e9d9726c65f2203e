/*
 * Builds a NotificationsPetSelectionFragment from a category string and a list of PetIdAndName
 * entries held in its arguments, with a getter and a presence check for each. The list travels as
 * a Serializable ArrayList, and save puts the fragment's current category and list into a state
 * Bundle, while fill restores nothing.
 */
package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.model.PetIdAndName;

import java.util.ArrayList;

public final class NotificationsPetSelectionFragmentStarter {
  private static final String CATEGORY_KEY = "com.elbedor.fi.fragment.categoryStarterKey";

  private static final String PETS_KEY = "com.elbedor.fi.fragment.petsStarterKey";

  public static void fill(NotificationsPetSelectionFragment fragment, Bundle savedInstanceState) {
  }

  public static void save(NotificationsPetSelectionFragment fragment, Bundle bundle) {
    bundle.putString(CATEGORY_KEY, fragment.getCategory());
    bundle.putSerializable(PETS_KEY, fragment.getPets());
  }

  public static boolean isFilledValueOfCategoryFrom(NotificationsPetSelectionFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(CATEGORY_KEY);
  }

  public static String getValueOfCategoryFrom(NotificationsPetSelectionFragment fragment) {
    return fragment.getArguments().getString(CATEGORY_KEY);
  }

  public static boolean isFilledValueOfPetsFrom(NotificationsPetSelectionFragment fragment) {
    final Bundle arguments = fragment.getArguments();
    return arguments != null && arguments.containsKey(PETS_KEY);
  }

  /**
   * The cast is unchecked because generics are erased and the Bundle only knows it holds a
   * Serializable, so a wrong element type would surface later, when the list's elements are used,
   * not here.
   */
  @SuppressWarnings(value = {"unchecked"})
  public static ArrayList<PetIdAndName> getValueOfPetsFrom(
      NotificationsPetSelectionFragment fragment) {
    return (ArrayList<PetIdAndName>) fragment.getArguments().getSerializable(PETS_KEY);
  }

  public static NotificationsPetSelectionFragment newInstance(String category,
      ArrayList<PetIdAndName> pets) {
    final NotificationsPetSelectionFragment fragment = new NotificationsPetSelectionFragment();
    final Bundle bundle = new Bundle();
    bundle.putString(CATEGORY_KEY, category);
    // Declaring the parameter as ArrayList rather than List is what lets it be passed as a
    // Serializable.
    bundle.putSerializable(PETS_KEY, pets);
    fragment.setArguments(bundle);
    return fragment;
  }
}
