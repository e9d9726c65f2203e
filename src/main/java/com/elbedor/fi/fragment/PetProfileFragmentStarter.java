package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetProfileFragment instances with their arguments and reads those arguments back.
 */
public final class PetProfileFragmentStarter {

	/**
	 * Other starters use the same key string. Bundles belong to one fragment, so the keys do not
	 * collide.
	 */
	private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";
	private static final String WITH_TOOLBAR_KEY = "com.elbedor.fi.fragment.withToolbarStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetProfileFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetProfileFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetProfileFragment
	 * @param outState must not be null
	 */
	public static void save(PetProfileFragment instance, Bundle outState) {
		outState.putString(PET_ID_KEY, instance.getPetId());
		outState.putBoolean(WITH_TOOLBAR_KEY, instance.getWithToolbar());
	}

	/**
	 * @return true if the argument petId is filled
	 */
	public static boolean isFilledValueOfPetIdFrom(PetProfileFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_ID_KEY);
	}

	/**
	 * @return the value of the argument petId
	 */
	public static String getValueOfPetIdFrom(PetProfileFragment instance) {
		// Throws NullPointerException without arguments. Returns null for an absent key or a null
		// id.
		return instance.getArguments().getString(PET_ID_KEY);
	}

	/**
	 * @return true if the argument withToolbar is filled
	 */
	public static boolean isFilledValueOfWithToolbarFrom(PetProfileFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(WITH_TOOLBAR_KEY);
	}

	/**
	 * @return the value of the argument withToolbar
	 */
	public static boolean getValueOfWithToolbarFrom(PetProfileFragment instance) {
		// A missing key reads as false, so only isFilledValueOfWithToolbarFrom tells absent from
		// false.
		return instance.getArguments().getBoolean(WITH_TOOLBAR_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetProfileFragment newInstance(String petId, boolean withToolbar) {
		PetProfileFragment fragment = new PetProfileFragment();
		Bundle args = new Bundle();
		// A null petId still adds the key, so isFilledValueOfPetIdFrom returns true for it.
		args.putString(PET_ID_KEY, petId);
		args.putBoolean(WITH_TOOLBAR_KEY, withToolbar);
		fragment.setArguments(args);
		return fragment;
	}
}
