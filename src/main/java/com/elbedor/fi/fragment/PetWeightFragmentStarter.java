package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetWeightFragment instances with their arguments and reads those arguments back.
 */
public final class PetWeightFragmentStarter {

	/**
	 * The gender starter uses the same key string. Bundles belong to one fragment, so the keys do
	 * not clash.
	 */
	private static final String PET_NAME_KEY = "com.elbedor.fi.fragment.petNameStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetWeightFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetWeightFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetWeightFragment
	 * @param outState must not be null
	 */
	public static void save(PetWeightFragment instance, Bundle outState) {
		outState.putString(PET_NAME_KEY, instance.getPetName());
	}

	/**
	 * @return true if the argument petName is filled
	 */
	public static boolean isFilledValueOfPetNameFrom(PetWeightFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_NAME_KEY);
	}

	/**
	 * @return the value of the argument petName
	 */
	public static String getValueOfPetNameFrom(PetWeightFragment instance) {
		// Throws NullPointerException when arguments are null. Returns null if the name is absent
		// or was passed as null.
		return instance.getArguments().getString(PET_NAME_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetWeightFragment newInstance(String petName) {
		PetWeightFragment fragment = new PetWeightFragment();
		Bundle args = new Bundle();
		// A null name still creates the key, so isFilledValueOfPetNameFrom returns true for it.
		args.putString(PET_NAME_KEY, petName);
		fragment.setArguments(args);
		return fragment;
	}
}
