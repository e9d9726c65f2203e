package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * Creates PetFollowerFollowingFragment instances with their arguments and reads those arguments back.
 */
public final class PetFollowerFollowingFragmentStarter {

	/**
	 * Other starters use the same key string. Each fragment has its own bundles, so the keys do
	 * not collide.
	 */
	private static final String PET_ID_KEY = "com.elbedor.fi.fragment.petIdStarterKey";
	private static final String INITIAL_MODE_KEY = "com.elbedor.fi.fragment.initialModeStarterKey";


	/**
	 * Restores nothing; this fragment has no fields filled from the given bundle.
	 * @param instance an instance of PetFollowerFollowingFragment
	 * @param savedInstanceState can be null
	 */
	public static void fill(PetFollowerFollowingFragment instance, Bundle savedInstanceState) {}

	/**
	 * Save the instance state of the given fragment instance in the given outbound Bundle.
	 * @param instance an instance of PetFollowerFollowingFragment
	 * @param outState must not be null
	 */
	public static void save(PetFollowerFollowingFragment instance, Bundle outState) {
		outState.putString(PET_ID_KEY, instance.getPetId());
		outState.putSerializable(INITIAL_MODE_KEY, instance.getInitialMode());
	}

	/**
	 * @return true if the argument petId is filled
	 */
	public static boolean isFilledValueOfPetIdFrom(PetFollowerFollowingFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(PET_ID_KEY);
	}

	/**
	 * @return the value of the argument petId
	 */
	public static String getValueOfPetIdFrom(PetFollowerFollowingFragment instance) {
		// Throws NullPointerException when arguments are null. Returns null when the key is absent
		// or a null id was passed.
		return instance.getArguments().getString(PET_ID_KEY);
	}

	/**
	 * @return true if the argument initialMode is filled
	 */
	public static boolean isFilledValueOfInitialModeFrom(PetFollowerFollowingFragment instance) {
		Bundle args = instance.getArguments();
		return args != null && args.containsKey(INITIAL_MODE_KEY);
	}

	/**
	 * @return the value of the argument initialMode
	 */
	public static SocialPetsListFragment.Mode getValueOfInitialModeFrom(PetFollowerFollowingFragment instance) {
		// Returns null if the key is absent. The cast throws ClassCastException if something other
		// than a Mode was stored under this key.
		return (SocialPetsListFragment.Mode) instance.getArguments().getSerializable(INITIAL_MODE_KEY);
	}

	/**
	 * Create a new instance for the given values
	 */
	public static PetFollowerFollowingFragment newInstance(String petId, SocialPetsListFragment.Mode initialMode) {
		PetFollowerFollowingFragment fragment = new PetFollowerFollowingFragment();
		Bundle args = new Bundle();
		args.putString(PET_ID_KEY, petId);
		// A null mode is still stored as an entry, so isFilledValueOfInitialModeFrom returns true
		// while the getter returns null.
		args.putSerializable(INITIAL_MODE_KEY, initialMode);
		fragment.setArguments(args);
		return fragment;
	}
}
