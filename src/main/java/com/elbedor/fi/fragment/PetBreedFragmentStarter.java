package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetBreedFragment instances with their arguments and reads those arguments back.
 */
public final class PetBreedFragmentStarter {

	private static final String PUREBRED_KEY = "com.elbedor.fi.fragment.purebredStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetBreedFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetBreedFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetBreedFragment
	 * @param outState must not be null
	 */
	public static void save(PetBreedFragment instance, Bundle outState) {
		// Saved state uses the same key name as the argument.
		outState.putBoolean(PUREBRED_KEY, instance.getPurebred());
	}

	/**
	 * @return true if the argument purebred is filled
	 */
	public static boolean isFilledValueOfPurebredFrom(PetBreedFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PUREBRED_KEY);
	}

	/**
	 * @return the value of the argument purebred
	 */
	public static boolean getValueOfPurebredFrom(PetBreedFragment instance) {
		// Throws NullPointerException if the fragment has no arguments. A missing key reads as
		// false, which only isFilledValueOfPurebredFrom tells apart from a stored false.
		return instance.getArguments().getBoolean(PUREBRED_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetBreedFragment newInstance(boolean purebred) {
		PetBreedFragment fragment = new PetBreedFragment();
		Bundle args = new Bundle();
		args.putBoolean(PUREBRED_KEY, purebred);
		fragment.setArguments(args);
		return fragment;
	}
}
