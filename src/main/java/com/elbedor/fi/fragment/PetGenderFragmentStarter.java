package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetGenderFragment instances with their arguments and reads those arguments back.
 */
public final class PetGenderFragmentStarter {

	/**
	 * The weight starter uses the same key string. Bundles belong to one fragment, so the keys do
	 * not clash.
	 */
	private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetGenderFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetGenderFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetGenderFragment
	 * @param outState must not be null
	 */
	public static void save(PetGenderFragment instance, Bundle outState) {
		outState.putString(PET_NAME_KEY, instance.getPetName());
	}

	/**
	 * @return true if the argument petName is filled
	 */
	public static boolean isFilledValueOfPetNameFrom(PetGenderFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_NAME_KEY);
	}

	/**
	 * @return the value of the argument petName
	 */
	public static String getValueOfPetNameFrom(PetGenderFragment instance) {
		// Throws NullPointerException when arguments are null. Returns null if the name is absent
		// or was passed as null.
		return instance.getArguments().getString(PET_NAME_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetGenderFragment newInstance(String petName) {
		PetGenderFragment fragment = new PetGenderFragment();
		Bundle args = new Bundle();
		// A null name still creates the key, so isFilledValueOfPetNameFrom returns true for it.
		args.putString(PET_NAME_KEY, petName);
		fragment.setArguments(args);
		return fragment;
	}
}
